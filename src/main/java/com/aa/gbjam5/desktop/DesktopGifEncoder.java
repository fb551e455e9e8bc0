/*
 * Copies every frame's pixels into plain int arrays on the calling thread and disposes the frames
 * that the recorder does not own. It then starts a thread that runs write. write turns each array
 * into an image with toImage, builds that frame's metadata with configureFrame (colour table,
 * delay, and a loop extension on the first frame), and appends it to one GIF sequence. Success or
 * failure goes back to the GifResult through postRunnable.
 */
package com.aa.gbjam5.desktop;

import com.aa.gbjam5.GBJamGame;
import com.aa.tonigdx.dal.gif.GifEncoder;
import com.aa.tonigdx.dal.gif.GifResult;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes animated GIFs with the JDK's javax.imageio GIF writer, which also reduces each frame to
 * at most 256 colours. Pixels are copied on the calling (render) thread, so the Pixmaps may be
 * disposed right after; the file is encoded on a background thread and the result is reported
 * on the render thread.
 */
public class DesktopGifEncoder implements GifEncoder {

    /**
     * Uses the recorder's capture rate, so that the frame delays play the recording back at the
     * speed it was captured.
     */
    private static final int FPS = DesktopScreenRecorder.FPS;

    @Override
    public void createAnimatedGif(FileHandle outFolder, Array<Pixmap> frames, GifResult result) {
        // Parallel per-frame data: each frame keeps its own size, because write builds every image
        // from its own width and height.
        final Array<int[]> pixels = new Array<>(frames.size);
        final int[] widths = new int[frames.size];
        final int[] heights = new int[frames.size];
        // Used only to decide which frames to leave undisposed; contains with true compares
        // references, not pixel content.
        Array<Pixmap> recorded = GBJamGame.SCREEN_RECORDER.getRecordedFrames();
        for (int i = 0; i < frames.size; i++) {
            Pixmap frame = frames.get(i);
            pixels.add(copyPixels(frame));
            widths[i] = frame.getWidth();
            heights[i] = frame.getHeight();
            // Frames the editor cropped are its own copies; recorded frames belong to the recorder.
            if (!recorded.contains(frame, true)) {
                frame.dispose();
            }
        }
        outFolder.mkdirs();
        // The name comes from the local time to the second (pattern yyyyMMdd_HHmmss), inside a
        // folder that mkdirs has just ensured.
        final File file = outFolder.child("gif_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".gif").file();

        // The lambda captures only the copied arrays and the target file, never the Pixmaps, which
        // may already be disposed.
        Thread thread = new Thread(() -> {
            boolean success;
            try {
                write(pixels, widths, heights, file);
                success = true;
                Gdx.app.log("GIF", "Wrote " + file.getAbsolutePath());
            } catch (Throwable e) {
                // Throwable rather than Exception, so that errors such as running out of memory
                // still reach the result as a failure.
                success = false;
                Gdx.app.error("GIF", "GIF export failed: " + e.getMessage(), e);
            }
            // A lambda can only capture an effectively final copy of the outcome.
            final boolean finalSuccess = success;
            Gdx.app.postRunnable(() -> {
                result.setSuccess(finalSuccess);
                result.run();
            });
        }, "gif-encoder");
        // Not a daemon, so closing the game does not cut the file short.
        thread.start();
    }

    /**
     * Copies a frame's pixels as 0xRRGGBB, turning the GL row order (bottom row first) upright.
     */
    private static int[] copyPixels(Pixmap pixmap) {
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();
        int[] out = new int[w * h];
        // Fast path: RGBA8888 stores R, G, B, A bytes, 4 per pixel, so alpha is skipped. Source
        // row y lands on row h-1-y, e.g. with h = 160, row 0 becomes row 159.
        if (pixmap.getFormat() == Pixmap.Format.RGBA8888) {
            ByteBuffer pixels = pixmap.getPixels();
            for (int y = 0; y < h; y++) {
                int src = y * w * 4;
                int dst = (h - 1 - y) * w;
                for (int x = 0; x < w; x++, src += 4) {
                    // & 0xFF undoes Java's signed bytes, so that a channel of 200 stays 200
                    // instead of spreading its sign bits.
                    out[dst + x] = ((pixels.get(src) & 0xFF) << 16) | ((pixels.get(src + 1) & 0xFF) << 8) | (pixels.get(src + 2) & 0xFF);
                }
            }
        } else {
            for (int y = 0; y < h; y++) {
                int dst = (h - 1 - y) * w;
                for (int x = 0; x < w; x++) {
                    // getPixel returns packed RGBA; the unsigned shift drops alpha and leaves
                    // 0xRRGGBB with no sign bits.
                    out[dst + x] = pixmap.getPixel(x, y) >>> 8;
                }
            }
        }
        return out;
    }

    /**
     * Frames with at most 256 colours (the usual case, the game draws with a four-colour palette)
     * become indexed images with their exact colours. Others are left to the GIF writer, which
     * reduces them itself.
     */
    private static BufferedImage toImage(int[] rgb, int w, int h) {
        // Maps each colour to an index in first-seen order, so the first pixel's colour gets index
        // 0.
        IntIntMap indices = new IntIntMap(16);
        byte[] indexed = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            int index = indices.get(rgb[i], -1);
            if (index < 0) {
                index = indices.size;
                // On the 257th distinct colour the indexing is dropped and the whole frame goes
                // out as a true-colour image.
                if (index >= 256) {
                    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    image.setRGB(0, 0, w, h, rgb, 0, w);
                    return image;
                }
                indices.put(rgb[i], index);
            }
            // Indices 128 to 255 become negative bytes here, but the indexed raster reads its
            // bytes as unsigned.
            indexed[i] = (byte) index;
        }
        // The GIF colour table needs at least two entries.
        int size = Math.max(2, indices.size);
        // Entries past the colour count stay zero (black); e.g. a one-colour frame gets index 0 =
        // its colour and index 1 = black.
        byte[] r = new byte[size], g = new byte[size], b = new byte[size];
        for (IntIntMap.Entry entry : indices) {
            r[entry.value] = (byte) (entry.key >> 16);
            g[entry.value] = (byte) (entry.key >> 8);
            b[entry.value] = (byte) entry.key;
        }
        // Always 8 bits per pixel, whatever the colour count, because indexed holds one byte per
        // pixel.
        IndexColorModel model = new IndexColorModel(8, size, r, g, b);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model);
        image.getRaster().setDataElements(0, 0, w, h, indexed);
        return image;
    }

    private static void write(Array<int[]> pixels, int[] widths, int[] heights, File file) throws Exception {
        // Thrown into the thread's catch, so an empty export is reported as a failure.
        if (pixels.isEmpty()) {
            throw new IllegalArgumentException("no frames");
        }
        ImageWriter writer = ImageIO.getImageWritersBySuffix("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // No stream metadata is given; every frame carries its own table and timing.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < pixels.size; i++) {
                BufferedImage image = toImage(pixels.get(i), widths[i], heights[i]);
                // Delays are in hundredths of a second; rounding each frame's end time keeps the
                // total in step with the frame rate (3, 3, 4, ... at 30 fps).
                int delay = Math.round((i + 1) * 100f / FPS) - Math.round(i * 100f / FPS);
                // Default metadata for this frame's own image type, then edited by configureFrame.
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
                configureFrame(metadata, image, delay, i == 0);
                writer.writeToSequence(new IIOImage(image, null, metadata), param);
                // Releasing each array once it is written lets it be collected while later frames
                // are encoded.
                pixels.set(i, null);
            }
            writer.endWriteSequence();
        } finally {
            // try-with-resources closes the stream; the finally also frees the writer when a frame
            // fails.
            writer.dispose();
        }
    }

    private static void configureFrame(IIOMetadata metadata, BufferedImage image, int delay, boolean first) throws Exception {
        String format = metadata.getNativeMetadataFormatName();
        // The edits work on the writer's native tree, which setFromTree at the end stores back
        // into metadata.
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);

        if (image.getColorModel() instanceof IndexColorModel) {
            // The writer would otherwise map indexed frames onto its default palette.
            IndexColorModel model = (IndexColorModel) image.getColorModel();
            // GIF tables hold a power of two from 2 to 256 entries: 4 colours give 4, 5 give 8.
            int tableSize = 2;
            while (tableSize < model.getMapSize()) {
                tableSize *= 2;
            }
            IIOMetadataNode table = child(root, "LocalColorTable");
            // Clears any entries the defaults supplied, so only this frame's colours remain.
            while (table.hasChildNodes()) {
                table.removeChild(table.getFirstChild());
            }
            table.setAttribute("sizeOfLocalColorTable", Integer.toString(tableSize));
            table.setAttribute("sortFlag", "FALSE");
            for (int i = 0; i < tableSize; i++) {
                // Padding entries beyond the model's size are black.
                int rgb = i < model.getMapSize() ? model.getRGB(i) : 0;
                IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
                entry.setAttribute("index", Integer.toString(i));
                entry.setAttribute("red", Integer.toString((rgb >> 16) & 0xFF));
                entry.setAttribute("green", Integer.toString((rgb >> 8) & 0xFF));
                entry.setAttribute("blue", Integer.toString(rgb & 0xFF));
                table.appendChild(entry);
            }
        }

        IIOMetadataNode control = child(root, "GraphicControlExtension");
        // Frames are full opaque pictures, so nothing is cleared between them and no index is
        // transparent.
        control.setAttribute("disposalMethod", "none");
        control.setAttribute("userInputFlag", "FALSE");
        control.setAttribute("transparentColorFlag", "FALSE");
        // Value in hundredths of a second, as computed by write.
        control.setAttribute("delayTime", Integer.toString(delay));
        control.setAttribute("transparentColorIndex", "0");

        // The loop extension applies to the whole file, so only the first frame carries it.
        if (first) {
            // NETSCAPE2.0 extension: loop forever.
            IIOMetadataNode applications = child(root, "ApplicationExtensions");
            IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
            loop.setAttribute("applicationID", "NETSCAPE");
            loop.setAttribute("authenticationCode", "2.0");
            // Sub-block 1 followed by a little-endian loop count of 0, which means repeat
            // endlessly.
            loop.setUserObject(new byte[]{1, 0, 0});
            applications.appendChild(loop);
        }
        metadata.setFromTree(format, root);
    }

    /**
     * Finds a child by name, ignoring case, or appends a new empty one, so callers always get a
     * node to fill.
     */
    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
