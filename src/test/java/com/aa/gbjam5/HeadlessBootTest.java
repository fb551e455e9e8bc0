package com.aa.gbjam5;

import com.badlogic.gdx.Input;
import org.junit.jupiter.api.Test;

public class HeadlessBootTest {
    @Test
    void boots() {
        HeadlessGame.start();
        HeadlessGame.frames(300);
        System.out.println("SCREEN " + HeadlessGame.screen());
        for (int i = 0; i < 5; i++) HeadlessGame.press(Input.Keys.DOWN);
        HeadlessGame.press(Input.Keys.ENTER);
        HeadlessGame.frames(200);
        System.out.println("SCREEN " + HeadlessGame.screen());
    }
}
