/*
 * Runs the program through ScanCheque.main with the sorter API used here, which feeds each file of
 * the folder named by visionapi.hopper, then finds the window and checks its log, buttons, image
 * panes and the files written. Helpers put PNG cheques, rear sides under rear/ and a card as a
 * .txt file in the hopper. Each click goes through invokeAndWait, and the API hands each
 * notification to the window's procedure as a direct call, so a feed has fully run when its click
 * returns.
 */
package exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.tecpoint.api.DeviceParameters;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// each job through the window as ScanCheque.main joins it, on a hopper that the test makes
class ScanChequeTest {

    @TempDir
    File hopper;
    ScanCheque frame;

    @BeforeEach
    void start() throws Exception {
        // Set before main; the feed reads the property anew on each click, so each test feeds from
        // its own folder.
        System.setProperty("visionapi.hopper", hopper.getPath());
        ScanCheque.main(new String[0]);
        // Frame.getFrames still lists frames disposed by earlier tests, so only a displayable
        // ScanCheque is taken.
        frame = Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable)
                .filter(ScanCheque.class::isInstance).map(ScanCheque.class::cast).findFirst().get();
    }

    @AfterEach
    void close() throws Exception {
        onSwing(frame::dispose);
    }

    void onSwing(Runnable action) throws Exception {
        // invokeAndWait blocks until the action has run on the event thread, so the next assertion
        // sees its effect.
        SwingUtilities.invokeAndWait(action);
    }

    void connectAndFeed() throws Exception {
        onSwing(frame.connect::doClick);
        // This click acts only because the connect click has enabled Feed; doClick on a disabled
        // button fires no action.
        onSwing(frame.feed::doClick);
    }

    // a cheque whose MICR line is its name
    void cheque(String name) throws Exception {
        // The feed strips the last extension for the MICR, so "1111 22.png" reads "1111 22".
        ImageIO.write(new BufferedImage(1200, 550, BufferedImage.TYPE_INT_RGB), "png", new File(hopper, name));
    }

    // a side of a cheque, black but for the snippet's region
    void side(String name, DeviceParameters.SnippetProperties snippet) throws Exception {
        BufferedImage image = new BufferedImage(1200, 550, BufferedImage.TYPE_INT_RGB);
        // A new image's graphics draw in white on the black page.
        image.getGraphics().fillRect(snippet.Left, snippet.Top, snippet.Width, snippet.Height);
        ImageIO.write(image, "png", new File(hopper, name));
    }

    // the snippet saved is its region, all of it white
    static void assertRegion(File file, DeviceParameters.SnippetProperties snippet) throws Exception {
        BufferedImage image = ImageIO.read(file);
        // A size equal to the region shows it was not clipped: snippet 0 ends at 850+330=1180 and
        // 40+90=130, inside the 1200 by 550 side.
        assertEquals(snippet.Width, image.getWidth());
        assertEquals(snippet.Height, image.getHeight());
        // getRGB gives -1 for opaque white; a clip shifted by one pixel would put black in one of
        // these corners.
        assertEquals(-1, image.getRGB(0, 0));
        assertEquals(-1, image.getRGB(snippet.Width - 1, snippet.Height - 1));
    }

    static File emptied(String folder) {
        // Relative to the working directory, not the hopper, so files of earlier runs are removed
        // first; listFiles gives null if the folder is missing.
        File dir = new File(folder);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return dir;
    }

    @Test
    void connectsAndDisconnects() throws Exception {
        onSwing(frame.connect::doClick);
        assertTrue(frame.log.getText().contains("Sorter connected"));
        assertTrue(frame.disconnect.isEnabled() && frame.feed.isEnabled());
        onSwing(frame.disconnect::doClick);
        assertTrue(frame.log.getText().contains("Sorter disconnected"));
        assertFalse(frame.disconnect.isEnabled() || frame.feed.isEnabled());
    }

    @Test
    void feedsChequesIntoTheChosenOutput() throws Exception {
        cheque("1111 22.png");
        cheque("3333 44.png");
        connectAndFeed();
        String log = frame.log.getText();
        // (?s) lets . span lines, so the pattern also checks order: document 1 before document 2.
        assertTrue(log.matches("(?s).*MICR 1111 22\n.*Document 1 completed.*MICR 3333 44\n.*Document 2 completed.*"), log);
        for (JLabel pane : frame.panes) {
            assertNotNull(pane.getIcon());
        }
        // Output 1 is the default pocket, and the cheques are copied there, not moved.
        assertEquals(2, new File(hopper, "output1").list().length);

        // the buffers were freed: a second feed goes to Output 2
        onSwing(() -> frame.output.setSelectedIndex(1));
        // The hopper still holds both cheques, and output1 is skipped as it is not a file, so they
        // feed again as documents 3 and 4.
        onSwing(frame.feed::doClick);
        assertTrue(frame.log.getText().contains("Document 4 completed"));
        assertEquals(2, new File(hopper, "output2").list().length);
    }

    @Test
    void savesImagesOnlyWhenTicked() throws Exception {
        File images = emptied("images");
        cheque("1111.png");
        // the colour front as BMP: each image is named and shown by its own format
        frame.devp.ImagePropertiesFront2.Format = 1;
        onSwing(() -> frame.saveImages.setSelected(true));
        connectAndFeed();
        for (int i = 1; i <= 4; i++) {
            assertTrue(new File(images, "Doc1Image" + i + (i == 2 ? ".bmp" : ".jpg")).isFile());
        }
        // Pane 1 is front 2, so the BMP bytes were decoded under their own format.
        assertNotNull(frame.panes[1].getIcon());
        emptied("images");
        onSwing(() -> frame.saveImages.setSelected(false));
        onSwing(frame.feed::doClick);
        assertEquals(0, images.list().length);
    }

    @Test
    void reportsSorterExceptions() throws Exception {
        connectAndFeed();
        assertTrue(frame.log.getText().contains("Sorter exception 1"));
        // ImageIO.read gives null here, reported as exception 2 after the page takes number 1, so
        // 2222.png becomes document 2.
        Files.writeString(new File(hopper, "1111.png").toPath(), "no image");
        cheque("2222.png");
        onSwing(frame.feed::doClick);
        String log = frame.log.getText();
        assertTrue(log.contains("Sorter exception 2") && log.contains("MICR 2222") && log.contains("Document 2 completed"), log);
    }

    @Test
    void showsTheMagneticCard() throws Exception {
        // A .txt file is read as a swiped card and feeds no document.
        Files.writeString(new File(hopper, "card.txt").toPath(), "5555 4444");
        connectAndFeed();
        assertTrue(frame.log.getText().contains("Magnetic card 5555 4444"));
    }

    @Test
    void closingTheWindowShutsTheApiDown() throws Exception {
        onSwing(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        onSwing(frame.connect::doClick);
        // An empty log means neither the close nor the later connect click logged anything.
        assertEquals("", frame.log.getText());
    }

    @Test
    void savesTheEnabledSnippets() throws Exception {
        File snippets = emptied("snippets");
        // A folder, so only 1111.png is fed; its rear side is read from here.
        new File(hopper, "rear").mkdir();
        side("1111.png", frame.devp.SnippetProperties0);
        side("rear/1111.png", frame.devp.SnippetProperties1);
        // an enabled snippet after a disabled one is saved too
        frame.devp.SnippetProperties3 = frame.devp.SnippetProperties0;
        // Snippet 3 is now the same object as snippet 0, so it clips the same front region.
        connectAndFeed();
        assertRegion(new File(snippets, "Doc1SnippetsFront1.bmp"), frame.devp.SnippetProperties0);
        assertRegion(new File(snippets, "1SnippetsRear2.bmp"), frame.devp.SnippetProperties1);
        assertTrue(new File(snippets, "Doc1SnippetsFront4.bmp").isFile());
        // Snippets 2 and 4 to 9 are disabled and leave no file.
        assertEquals(3, snippets.list().length);
    }
}
