/*
 * Stand-in for the serial port library (android_serialport_api, JNI, not served by a registry).
 * It holds only the members SimpleCommTransfer calls. The line settings are kept, not applied:
 * the pseudo-terminal pairs used here are raw already.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private final File device;
    private int baudRate;
    private int dataBits = 8;
    private int stopBits = 1;
    private char parity = 'N';
    private int flags;
    private RandomAccessFile file;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public SerialPort(File device, int baudRate, int flags) {
        this.device = device;
        this.baudRate = baudRate;
        this.flags = flags;
    }

    /** Opens the device file for reading and writing; throws when it can't. */
    public void open() throws IOException {
        // "rw" would create a missing file, so a missing device is refused first
        if (!device.exists()) throw new FileNotFoundException(device.getPath());
        file = new RandomAccessFile(device, "rw");
        inputStream = new FileInputStream(file.getFD());
        outputStream = new FileOutputStream(file.getFD());
    }

    /** The descriptor while open, else null. */
    public FileDescriptor fd() {
        try {
            return file == null ? null : file.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        if (file == null) return;
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(char parity) {
        this.parity = parity;
    }
}
