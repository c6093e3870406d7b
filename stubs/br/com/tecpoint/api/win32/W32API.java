/*
 * Stand-in for TecPoint's W32API: the Windows types that the window procedure is handed.
 * Written from its callers; no part of TecPoint's SDK.
 */
package br.com.tecpoint.api.win32;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public interface W32API {

    // handle of a window
    class HWND extends PointerType {
        public HWND(Pointer pointer) {
            super(pointer);
        }
    }

    // an integer of the size of a pointer
    class LONG_PTR extends IntegerType {
        public LONG_PTR(long value) {
            super(Native.POINTER_SIZE, value);
        }
    }

    class WPARAM extends LONG_PTR {
        public WPARAM(long value) {
            super(value);
        }
    }

    class LPARAM extends LONG_PTR {
        public LPARAM(long value) {
            super(value);
        }
    }

    class LRESULT extends LONG_PTR {
        public LRESULT(long value) {
            super(value);
        }
    }
}
