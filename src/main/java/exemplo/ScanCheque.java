package exemplo;

import br.com.tecpoint.api.DeviceParameters;
import br.com.tecpoint.api.impl.VisionAPIImpl;
import br.com.tecpoint.api.win32.W32API;

import com.sun.jna.Native;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/*
 * The view of the example and the program's start: a window that drives the sorter through the
 * VisionPlus API and shows what WindowsProcedure tells it.
 */
public class ScanCheque extends JFrame {

    /**
     * The same devp goes to connectDevice and, in main, to WindowsProcedure.
     */
    VisionAPIImpl vapi = new VisionAPIImpl();
    DeviceParameters devp = new DeviceParameters();

    JButton connect = new JButton("Connect");
    JButton disconnect = new JButton("Disconnect");
    JButton feed = new JButton("Feed");
    JCheckBox saveImages = new JCheckBox("Save images");
    JComboBox<String> output = new JComboBox<>(new String[] {"Output 1", "Output 2"});
    JLabel[] panes = new JLabel[4];
    JTextArea log = new JTextArea(10, 60);

    public ScanCheque() {
        super("ScanCheque");

        // all four images as JPEG
        devp.ImagePropertiesFront1.Format = 2;
        devp.ImagePropertiesFront2.Format = 2;
        devp.ImagePropertiesRear1.Format = 2;
        devp.ImagePropertiesRear2.Format = 2;

        // two snippets, in pixels of a cheque imaged at 200 dpi: the amount box, top right of the front
        devp.SnippetProperties0.Enable = 1;
        devp.SnippetProperties0.Front = true;
        // With the width and height below, the region spans x 850 to 1180 and y 40 to 130.
        devp.SnippetProperties0.Left = 850;
        devp.SnippetProperties0.Top = 40;
        devp.SnippetProperties0.Width = 330;
        devp.SnippetProperties0.Height = 90;
        // and the endorsement, top left of the rear
        devp.SnippetProperties1.Enable = 1;
        // Front is left false, so this snippet is taken from the rear; it spans x 20 to 520 and y
        // 20 to 170.
        devp.SnippetProperties1.Left = 20;
        devp.SnippetProperties1.Top = 20;
        devp.SnippetProperties1.Width = 500;
        devp.SnippetProperties1.Height = 150;

        // the buttons call the VisionPlus API; its answers come back through WindowsProcedure
        connect.addActionListener(e -> vapi.connectDevice(devp));
        disconnect.addActionListener(e -> vapi.disconnectDevice());
        feed.addActionListener(e -> {
            try {
                vapi.startFeeding();
            } catch (IOException ex) {
                // handle IO exception your way
                ex.printStackTrace();
            }
        });
        // Disconnect and Feed stay off until eventSorterConnected turns them on, and go off again
        // on disconnect.
        disconnect.setEnabled(false);
        feed.setEnabled(false);

        JPanel buttons = new JPanel();
        buttons.add(connect);
        buttons.add(disconnect);
        buttons.add(feed);
        buttons.add(saveImages);
        buttons.add(output);

        // front 1, front 2, rear 1, rear 2
        JPanel images = new JPanel(new GridLayout(2, 2));
        String[] names = {"Front 1", "Front 2", "Rear 1", "Rear 2"};
        for (int i = 0; i < 4; i++) {
            panes[i] = new JLabel();
            panes[i].setBorder(BorderFactory.createTitledBorder(names[i]));
            panes[i].setPreferredSize(new Dimension(420, 220));
            images.add(panes[i]);
        }

        log.setEditable(false);
        add(buttons, BorderLayout.NORTH);
        add(images, BorderLayout.CENTER);
        add(new JScrollPane(log), BorderLayout.SOUTH);
        // Disposing, rather than hiding, is what makes AWT fire windowClosed when the window is
        // closed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    void log(String line) {
        log.append(line + "\n");
    }

    void eventSorterConnected() {
        log("Sorter connected");
        disconnect.setEnabled(true);
        feed.setEnabled(true);
    }

    void eventSorterDisconnected() {
        log("Sorter disconnected");
        disconnect.setEnabled(false);
        feed.setEnabled(false);
    }

    void eventNewDocument(int doc) {
        log("Document " + doc);
    }

    void eventMicrAvailable(int doc) {
        log("MICR " + vapi.getMicr(doc));
    }

    // the pocket chosen in the window
    void eventSetItemOutPut(int doc) {
        // Index 0 ("Output 1") gives pocket 1, so pockets are numbered from 1.
        int pocket = output.getSelectedIndex() + 1;
        vapi.setItemOutput(doc, pocket);
        log("Document " + doc + " to output " + pocket);
    }

    void eventInsidePocket(int doc) {
        log("Document " + doc + " inside pocket");
    }

    void eventSorterException(W32API.HWND hWnd, int uMsg, W32API.WPARAM wParam, W32API.LPARAM lParam) {
        // Only lParam, the exception's code, is used.
        log("Sorter exception " + lParam.intValue());
    }

    // shows the image in its pane, decoded by the format name given
    void eventImageReady(int index, byte[] image, String format) {
        try {
            // With no reader for the format name, next() throws NoSuchElementException, which the
            // catch below does not take.
            ImageReader reader = ImageIO.getImageReadersByFormatName(format).next();
            reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(image)));
            // index 0 to 3 follows the pane order set in the constructor. Height -1 keeps the
            // aspect ratio: a 1200 x 550 image is shown at 400 x 183.
            panes[index].setIcon(new ImageIcon(reader.read(0).getScaledInstance(400, -1, Image.SCALE_SMOOTH)));
        } catch (IOException e) {
            // handle IO exception your way
            e.printStackTrace();
        }
    }

    boolean isSaveImages() {
        return saveImages.isSelected();
    }

    void eventCompressedImgForDecision() {
        log("Compressed image for decision");
    }

    void eventDocCompleted(int doc) {
        log("Document " + doc + " completed");
    }

    void eventMagCard() {
        log("Magnetic card " + vapi.getMagCard());
    }

    void eventSetDownStreamOptions() {
        log("Set downstream options");
    }

    public static void main(String[] args) throws Exception {
        // show the window on the Swing thread
        ScanCheque frame = new ScanCheque();
        // The window has to be displayable before Native.getComponentPointer can give its handle.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));

        // its handle receives the notifications of the VisionPlus API
        W32API.HWND hwnd = new W32API.HWND(Native.getComponentPointer(frame));
        frame.vapi.initialize(hwnd);
        new WindowsProcedure(hwnd, frame.vapi, frame.devp, frame);
    }
}
