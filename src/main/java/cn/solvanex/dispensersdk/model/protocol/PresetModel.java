/*
 * Encodes a preset request: command, keyboard id, nozzle id and preset type, then the value as
 * four elements, eight elements in all.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class PresetModel extends SimpleModelBase {
    private int nozzleId;
    private int presetType;
    private int value;

    public PresetModel() {
        cmd = DispenserControlDecoder.cmdSetPreset;
    }

    public short[] encode() {
        int i = 0;
        // The 256-element work buffer is trimmed to the eight elements used.
        short[] txData = new short[256];

        txData[i++] = cmd;
        txData[i++] = (byte) keyBoardId;
        txData[i++] = (byte) nozzleId;
        txData[i++] = (byte) presetType;
		// The value is split most significant byte first. Example: 1000 is 0x000003E8, which gives
		// 0x00, 0x00, 0x03 and then the low byte 0xE8 through the byte cast.
		txData[i++] = (byte) (value >> 24);
		txData[i++] = (byte) (value >> 16);
		txData[i++] = (byte) (value >> 8);
		txData[i++] = (byte) value;

        short data[] = new short[i];
        System.arraycopy(txData, 0, data, 0, i);

        return data;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }

    public int getPresetType() {
        return presetType;
    }

    public void setPresetType(int presetType) {
        this.presetType = presetType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
