/*
 * Stand-in for TecPoint's VisionAPIImpl and the cheque sorter behind it: the hopper is a folder
 * (-Dvisionapi.hopper, default hopper) whose files it feeds, telling the window of each step
 * through message 32778. Written from its callers; no part of TecPoint's SDK.
 */
package br.com.tecpoint.api.impl;

import br.com.tecpoint.api.DeviceParameters;
import br.com.tecpoint.api.ImagesStruct;
import br.com.tecpoint.api.win32.User32;
import br.com.tecpoint.api.win32.W32API;

import com.sun.jna.Pointer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class VisionAPIImpl {

    W32API.HWND hwnd;
    DeviceParameters devp;
    boolean shut;
    int docNumber;
    int bufferNumber;
    String magCard;
    Map<Integer, String> micr = new HashMap<>();
    Map<Integer, Integer> output = new HashMap<>();

    // the window that receives the notifications
    public void initialize(W32API.HWND hwnd) {
        this.hwnd = hwnd;
    }

    public void connectDevice(DeviceParameters devp) {
        this.devp = devp;
        notify(0, 0);
    }

    public void disconnectDevice() {
        notify(1, 0);
    }

    // feeds every file of the hopper, in name order
    public void startFeeding() throws IOException {
        File hopper = new File(System.getProperty("visionapi.hopper", "hopper"));
        File[] files = hopper.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            notify(6, 1); // hopper empty
            return;
        }
        Arrays.sort(files);
        notify(12, docNumber + 1);
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".txt")) {
                // a swiped magnetic card
                magCard = Files.readString(file.toPath()).trim();
                notify(11, 0);
                continue;
            }
            int doc = ++docNumber;
            notify(2, doc);
            BufferedImage front = ImageIO.read(file);
            if (front == null) {
                notify(6, 2); // jam
                continue;
            }
            micr.put(doc, name.replaceFirst("\\.[^.]*$", ""));
            notify(3, doc);
            notify(13, doc);
            notify(4, doc);
            File pocket = new File(hopper, "output" + output.getOrDefault(doc, 1));
            pocket.mkdir();
            Files.copy(file.toPath(), new File(pocket, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            notify(5, doc);

            File rearFile = new File(hopper, "rear/" + name);
            BufferedImage rear = rearFile.isFile() ? ImageIO.read(rearFile) : null;
            if (rear == null) {
                // a blank white side of the front's size
                rear = new BufferedImage(front.getWidth(), front.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics graphics = rear.getGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, rear.getWidth(), rear.getHeight());
            }
            ImagesStruct[] images = new ImagesStruct[4];
            images[0] = image(doc, front, BufferedImage.TYPE_BYTE_GRAY, devp.ImagePropertiesFront1.Format);
            images[1] = image(doc, front, BufferedImage.TYPE_INT_RGB, devp.ImagePropertiesFront2.Format);
            images[2] = image(doc, rear, BufferedImage.TYPE_BYTE_GRAY, devp.ImagePropertiesRear1.Format);
            images[3] = image(doc, rear, BufferedImage.TYPE_INT_RGB, devp.ImagePropertiesRear2.Format);
            notify(7, buffer(images));

            // snippets ready, when any snippet is enabled
            DeviceParameters.SnippetProperties[] snippets = {devp.SnippetProperties0, devp.SnippetProperties1,
                devp.SnippetProperties2, devp.SnippetProperties3, devp.SnippetProperties4, devp.SnippetProperties5,
                devp.SnippetProperties6, devp.SnippetProperties7, devp.SnippetProperties8, devp.SnippetProperties9};
            if (Arrays.stream(snippets).anyMatch(snippet -> snippet.Enable == 1)) {
                ImagesStruct[] entries = new ImagesStruct[10];
                for (int i = 0; i < 10; i++) {
                    DeviceParameters.SnippetProperties snippet = snippets[i];
                    BufferedImage side = snippet.Front ? front : rear;
                    if (snippet.Enable == 1) {
                        // its region, kept inside its side
                        Rectangle region = new Rectangle(snippet.Left, snippet.Top, snippet.Width, snippet.Height)
                                .intersection(new Rectangle(side.getWidth(), side.getHeight()));
                        side = side.getSubimage(region.x, region.y, region.width, region.height);
                    }
                    // in BMP (1); a disabled one holds no bytes
                    entries[i] = image(doc, side, BufferedImage.TYPE_INT_RGB, snippet.Enable == 1 ? 1 : 0);
                    entries[i].SnippetFront = snippet.Front;
                }
                notify(8, buffer(entries));
            }
            notify(9, doc);
        }
    }

    public void setItemOutput(int doc, int pocket) {
        output.put(doc, pocket);
    }

    public String getMicr(int doc) {
        return micr.get(doc);
    }

    public String getMagCard() {
        return magCard;
    }

    public void freeImagesBuffer(Pointer buffer) {
        Utils.buffers.remove((int) Pointer.nativeValue(buffer));
    }

    public void freeSnippetBuffer(Pointer buffer) {
        Utils.buffers.remove((int) Pointer.nativeValue(buffer));
    }

    public boolean isDebugMode() {
        return Boolean.getBoolean("visionapi.debug");
    }

    // the window gets nothing more
    public void shutDown() {
        shut = true;
    }

    void notify(int wParam, int lParam) {
        if (!shut) {
            User32.INSTANCE.SendMessage(hwnd, 32778, new W32API.WPARAM(wParam), new W32API.LPARAM(lParam));
        }
    }

    // keeps the entries until they are freed, and gives their number
    int buffer(ImagesStruct[] entries) {
        Utils.buffers.put(++bufferNumber, entries);
        return bufferNumber;
    }

    static BufferedImage copy(BufferedImage image, int type) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    // one side in one channel, encoded in its format
    static ImagesStruct image(int doc, BufferedImage side, int type, int format) throws IOException {
        ImagesStruct entry = new ImagesStruct();
        entry.DocNumber = doc;
        if (format != 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(copy(side, type), Utils.getJaiFileFormatName(format), bytes);
            entry.Image = bytes.toByteArray();
        }
        return entry;
    }
}
