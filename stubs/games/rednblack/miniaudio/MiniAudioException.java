// Stand-in for the miniaudio binding's exception (games.rednblack.miniaudio), which no registry reached here serves.
// The game only catches it around SoundManager/MusicManager calls in AbstractScreen.pause/resume.
package games.rednblack.miniaudio;

public class MiniAudioException extends RuntimeException {

    public MiniAudioException(String message) {
        super(message);
    }
}
