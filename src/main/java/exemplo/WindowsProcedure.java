package exemplo;

import br.com.tecpoint.api.DeviceParameters;
import br.com.tecpoint.api.ImagesStruct;
import br.com.tecpoint.api.impl.Utils;
import br.com.tecpoint.api.impl.VisionAPIImpl;
import br.com.tecpoint.api.win32.User32;
import br.com.tecpoint.api.win32.W32API;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Window procedure that takes over the given window and routes VisionPlus notifications to the
 * ScanCheque view. The event kind arrives in wParam, and lParam carries either a plain value or
 * the address of a buffer that the API fills.
 */
public class WindowsProcedure implements User32.WNDPROC {

    /*
     * Objects and values de bug just for test the example
     *
     */
    W32API.HWND hwnd;
    VisionAPIImpl vapi;
    String windows_procedure_debug = "Windows Procedure ->";
    DeviceParameters devp;
    ScanCheque view;

    /*
     * Constructor of Windows Procedure
     * @param W32API.HWND hwnd Receives the handle of the window that will receive the notifications of VisionPlus AP
     * @param VisionAPIImpl visionAPI Receives the object that manipulates the VisionPlus AP 
     * @param DeviceParameters devparam Receives the object that contains all the parameters allowed for VisionPlus AP
     * @param ScanCheque scanCheque Receives the object that manipulates e call functions of GUI and Screen
     */
    public WindowsProcedure(W32API.HWND hwnd, VisionAPIImpl visionAPI, DeviceParameters devParam, ScanCheque scanCheque) {
        // The handle is stored first, but vapi, devp and view are only assigned after
        // SetWindowLong, so the callback relies on no message being dispatched before the
        // constructor returns.
        this.hwnd = hwnd;

        // -4 is GWL_WNDPROC: install this object as the window procedure
        User32.INSTANCE.SetWindowLong(
                hwnd,
                -4,
                this);

        this.vapi = visionAPI;
        this.devp = devParam;
        this.view = scanCheque;
    }

    /*
     * implementation of the CallBack for receive notification of VisionPlus AP throught
     * windows messages.
     * @param  W32API.HWND hWnd Receives the handle of the window that will receive the notifications of the VisionPlus AP. this is setting in "Initialize Method vapi.initialize(hwnd);"
     * @param  int uMsg Receive the message code This is the way to identify what kind of event will be informed
     * @param  W32API.WPARAM wParam Is the type that have the parameter value (32bit)
     * @param  W32API.LPARAM lParam Is the type that have the parameter value (32bit)
     * @return
     */
    public int callback(W32API.HWND hWnd, int uMsg, W32API.WPARAM wParam, W32API.LPARAM lParam) {

        switch (uMsg) {
            // After shutDown the message still reaches DefWindowProc at the end, so default
            // destroy handling runs as well.
            case 2: // WM_DESTROY
                // remember to shutdown the visionApi at your event close
                vapi.shutDown();
                break;
            // 32778 is WM_APP (32768) + 10, which lies in the range of application-defined private
            // messages. Any other message code goes straight to DefWindowProc.
            case 32778: // VisionPlus notification message

                // The meaning of lParam depends on this code. For example, case 2 passes it on as
                // an int, while cases 7 and 8 treat it as the address of an images buffer.
                switch (wParam.intValue()) {

                    case 0: // sorter connected
                        /*
                         * This notification occur when a Device is finally connected
                         * after the time that the method connectDevice is called;
                         * 
                         * In this Project we are using the ScanCheque class as a view
                         * control. See the calls and verify what the functions have to do. Remember 
                         * each view will be different, its just an example.
                         * 
                         */

                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Device Connected");
                        }
                        if (view != null) {
                            view.eventSorterConnected();
                        }
                        break;
                    case 1: // sorter disconnected

                        /*
                         * This notification occur when a Device is disconnected after the time that the method connectDevice is called;
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Device Disconnected");
                        }
                        if (view != null) {
                            view.eventSorterDisconnected();
                        }
                        break;
                    case 2: // new document
                        /*
                         * This notification occur when a new document is started. 
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "NewDocument");
                        }
                        if (view != null) {
                            view.eventNewDocument(lParam.intValue());
                        }
                        break;
                    case 3: // MICR available
                        /*
                         * This notification occur when a document has been read and its MICR string is available. 
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "MICR Available");
                        }
                        if (view != null) {
                            view.eventMicrAvailable(lParam.intValue());
                        }
                        break;
                    case 4: // set item output
                        /*
                         * This notification occur to automatic set teh itens output in some pockets, 
                         * see if the OUTPUT 1 or OUTPUT 2 must be selected. 
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Set Item Output");
                        }
                        if (view != null) {
                            view.eventSetItemOutPut(lParam.intValue());
                        }
                        break;
                    case 5: // inside pocket available
                        /*
                         * This notification Is send when a document has been read and is available in the Inside Pocket
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Inside Pocket");
                        }
                        if (view != null) {
                            view.eventInsidePocket(lParam.intValue());
                        }
                        break;
                    case 6: // sorter exception
                        /*
                         * This notification occur when a documet or any error has happend in the device
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Sorter Excepion");
                        }
                        if (view != null) {
                            // The raw message parameters are handed over unchanged, so the view
                            // decodes the exception details itself.
                            view.eventSorterException(hWnd, uMsg, wParam, lParam);
                        }
                        break;
                    case 7: // images ready
                        /*
                         * This notification occur when a document has been read and the images are ready to use
                         * In this project we are using the ScanCheque class as a view control. 
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Images Ready");
                        }
                        // just an object to receive the images data from MemoryADress (lParam)
                        ImagesStruct.ByRef imageStruct = new ImagesStruct.ByRef();

                        // The four image channels are visited with a 1-based index i, because that
                        // is the index passed to Utils. Arrays and view events use i - 1. For
                        // example, i = 3 is the rear first channel: imageBytes[2], file
                        // "Doc<n>Image3<ext>", and eventImageReady(2, ...).
                        boolean bHasImage = true;
                        File imageDir = new File("./images");
                        // mkdir creates only this one level, and its result is ignored, so an
                        // existing folder is fine. If the folder cannot be created, the
                        // FileOutputStream below throws, and that error is caught and printed.
                        imageDir.mkdir();

                        // Channels whose Format is 0 keep a null slot here. They get no file and
                        // no view event.
                        byte[][] imageBytes = new byte[4][];
                        // the format of each image: front and rear, first and second channel
                        int[] imageFormats = {this.devp.ImagePropertiesFront1.Format, this.devp.ImagePropertiesFront2.Format,
                                this.devp.ImagePropertiesRear1.Format, this.devp.ImagePropertiesRear2.Format};
                        // Every read from the lParam buffer happens inside this loop, before the
                        // buffer is released after it. Nothing may read from that address once it
                        // has been freed.
                        for (int i = 1; i <= 4; i++) {
                            bHasImage = true;

                            // Only the configured Format decides whether a channel is read. Format
                            // 0 means the channel is skipped entirely.
                            switch (i - 1) {
                                case 0: // front, first channel
                                    if (this.devp.ImagePropertiesFront1.Format == 0) {
                                        bHasImage = false;
                                    }
                                    break;
                                case 1: // front, second channel
                                    if (this.devp.ImagePropertiesFront2.Format == 0) {
                                        bHasImage = false;
                                    }
                                    break;
                                case 2: // rear, first channel
                                    if (this.devp.ImagePropertiesRear1.Format == 0) {
                                        bHasImage = false;
                                    }

                                    break;

                                case 3: // rear, second channel
                                    if (this.devp.ImagePropertiesRear2.Format == 0) {
                                        bHasImage = false;
                                    }
                                    break;
                            }

                            if (bHasImage) {
                                // get the byte from MemoryAddress (lParam) for each image                            
                                imageBytes[i - 1] = Utils.getImageByteFormLparamIntValue(lParam.intValue(), i, imageStruct);
                                // Writing to disk is decided by the view per call. The view event
                                // further down is raised whether or not a file was written.
                                if (view.isSaveImages()) {
                                    try {
                                        // For example, DocNumber 7 and i = 2 give
                                        // "./images/Doc7Image2" followed by the extension that
                                        // Utils derives from the channel's format.
                                        FileOutputStream fos = new FileOutputStream("./images/Doc"
                                                + imageStruct.DocNumber + "Image"
                                                + i + Utils.getExtension(imageFormats[i - 1]));
                                        // writing the array and closing the Output stream.
                                        fos.write(imageBytes[i - 1]);
                                        fos.close();

                                    } catch (IOException e) {
                                        // handle IO exception your way
                                        e.printStackTrace();
                                    }
                                }
                                // in any case call the view to alert that an image is ready
                                if (view != null) {
                                    view.eventImageReady(i - 1, imageBytes[i - 1], Utils.getJaiFileFormatName(imageFormats[i - 1]));

                                }
                            }
                        }

                        // note: you need to free the memory adress to allow the VisionAPI make the next imageReady notificaction
                        vapi.freeImagesBuffer(new Pointer(lParam.intValue()));
                        break;
                    case 8: // snippets ready
                        /*
                         * This notification occur when a document has been read and all the snippets images are ready to use
                         */
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Snippets Ready");
                        }
                        // just an object to receive the images data from MemoryADress (lParam)
                        ImagesStruct.ByRef imageStructSnippet = new ImagesStruct.ByRef();

                        boolean bSave = true;
                        File snippetDir = new File("./snippets");
                        snippetDir.mkdir();

                        // There are ten snippet slots, read with a 1-based index just like the
                        // images, and stored at i - 1.
                        byte[][] snippetBytes = new byte[10][];
                        for (int i = 1; i <= 10; i++) {
                            // Enable 0 only suppresses the file. The slot's bytes are still
                            // fetched from the buffer below.
                            bSave = true;

                            switch (i - 1) {
                                case 0:
                                    if (this.devp.SnippetProperties0.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 1:
                                    if (this.devp.SnippetProperties1.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 2:
                                    if (this.devp.SnippetProperties2.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 3:
                                    if (this.devp.SnippetProperties3.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 4:
                                    if (this.devp.SnippetProperties4.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 5:
                                    if (this.devp.SnippetProperties5.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 6:
                                    if (this.devp.SnippetProperties6.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 7:
                                    if (this.devp.SnippetProperties7.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 8:
                                    if (this.devp.SnippetProperties8.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                                case 9:
                                    if (this.devp.SnippetProperties9.Enable == 0) {
                                        bSave = false;
                                    }
                                    break;
                            }
                            // get the byte from MemoryAddress (lParam) for each image
                            snippetBytes[i - 1] = Utils.getImageByteFormLparamIntValue(lParam.intValue(), i, imageStructSnippet);

                            if (bSave) {
                                try {
                                    FileOutputStream fos;

                                    // The side reported for this slot selects the "SnippetsFront"
                                    // or "SnippetsRear" name. The index in the name is 1-based:
                                    // slot 0 is written as "...1.bmp".
                                    if (imageStructSnippet.SnippetFront == true) {
                                        fos = new FileOutputStream("./snippets/Doc" + imageStructSnippet.DocNumber
                                                + "SnippetsFront" + (i) + ".bmp");
                                    } else {
                                        fos = new FileOutputStream("./snippets/" + imageStructSnippet.DocNumber
                                                + "SnippetsRear" + (i) + ".bmp");
                                    }
                                    // writing the array and closing the Output stream.
                                    fos.write(snippetBytes[i - 1]);
                                    fos.close();
                                } catch (IOException e) {
                                    // handle IO exception your way
                                    e.printStackTrace();
                                }

                            }

                        }

                        // note: you need to free the memory adress to allow the VisionAPI make the next imageReady notificaction
                        vapi.freeSnippetBuffer(new Pointer(lParam.intValue()));

                        // The snippet buffer is freed only after all ten slots have been read.
                        break;
                    /*
                     * This notification occur when the compressed image is available in amemory addres.
                     * In this examples we don't use this par
                     */
                    case 13: // compressed image for decision
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Compressed Img for Decision");
                        }
                        // in any case call the view to alert that a compressed image is ready
                        view.eventCompressedImgForDecision();
                        break;
                    case 9: // document completed
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Doc Completed");
                        }
                        view.eventDocCompleted(lParam.intValue());
                        break;
                    case 11: // magnetic card
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "MagCard");
                        }
                        view.eventMagCard();
                        break;
                    /*
                     * This notification occur do set the options for all docments or for the documents before the cancel 
                     * command is called, se deoc number in the LParam
                     */
                    case 12: // set down stream options
                        if (this.vapi.isDebugMode()) {
                            System.out.println(windows_procedure_debug + "Set DownStream Options");
                        }
                        view.eventSetDownStreamOptions();
                        break;
                    default:

                        break;
                }
                break;

        }

        // Every message, including the ones handled above, is passed on to DefWindowProc, and its
        // result is what the window receives.
        return User32.INSTANCE.DefWindowProc(hWnd, uMsg, wParam, lParam);
    }

    @Override
    public W32API.LRESULT callWindowProc(W32API.LONG_PTR prevWndProc, W32API.HWND hWnd, int uMsg, W32API.WPARAM wParam, W32API.LPARAM lParam) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
