/*
 * Stand-in for Windows' message delivery (TecPoint's User32): it keeps the procedure of each window
 * and hands it the messages sent to that window. No part of Windows or of TecPoint's SDK.
 */
package br.com.tecpoint.api.win32;

import com.sun.jna.Native;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

public class User32 {

    public static final User32 INSTANCE = new User32();

    // the procedure of a window, which receives its messages
    public interface WNDPROC {
        int callback(W32API.HWND hWnd, int uMsg, W32API.WPARAM wParam, W32API.LPARAM lParam);

        W32API.LRESULT callWindowProc(W32API.LONG_PTR prevWndProc, W32API.HWND hWnd, int uMsg, W32API.WPARAM wParam, W32API.LPARAM lParam);
    }

    Map<W32API.HWND, WNDPROC> procedures = new HashMap<>();

    /*
     * With index -4 (GWL_WNDPROC) makes proc the procedure of the window; as Windows does, it gets
     * WM_DESTROY (2) when the AWT window of that handle is closed.
     */
    public void SetWindowLong(W32API.HWND hwnd, int index, WNDPROC proc) {
        // The index is ignored here; in Windows only -4 sets the procedure.
        procedures.put(hwnd, proc);
        for (Window window : Window.getWindows()) {
            if (window.isDisplayable() && hwnd.getPointer().equals(Native.getComponentPointer(window))) {
                window.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        SendMessage(hwnd, 2, new W32API.WPARAM(0), new W32API.LPARAM(0));
                    }
                });
            }
        }
    }

    // calls the window's procedure directly, as Windows does for a message sent from the window's own thread
    public int SendMessage(W32API.HWND hwnd, int msg, W32API.WPARAM wParam, W32API.LPARAM lParam) {
        WNDPROC proc = procedures.get(hwnd);
        return proc == null ? 0 : proc.callback(hwnd, msg, wParam, lParam);
    }

    /**
     * Always 0 here; Windows does the message's default handling.
     */
    public int DefWindowProc(W32API.HWND hWnd, int uMsg, W32API.WPARAM wParam, W32API.LPARAM lParam) {
        return 0;
    }
}
