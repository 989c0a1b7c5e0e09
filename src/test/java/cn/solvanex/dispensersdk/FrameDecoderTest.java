/*
 * Feeds raw byte runs into a DispenserControlDecoder and checks which of them reach its listener.
 * Frames with a wrong CRC, a type byte other than 0xEC or a cut-off header produce nothing. A
 * whole 0xEC frame first reports the board online and then delivers its model. Status changes and
 * models go into one list, so the assertions also check their order.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.decoder.DataDecoder;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.protocol.DispenserModelBase;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyModel;
import cn.solvanex.dispensersdk.transfer.DataTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameDecoderTest {
    private final List<Object> heard = new ArrayList<>();
    private final DispenserControlDecoder decoder = new DispenserControlDecoder();

    /**
     * Narrows each int to a byte, so values above 0x7F such as 0xFC keep their bit pattern, then
     * hands the whole array to the decoder in one call.
     */
    private void receive(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        decoder.doDecodeData(data, data.length);
    }

    @Test
    public void onlyWholeEcFramesWithAGoodCrcAreDecoded() {
        // Status and model callbacks share the list heard. So cbsOnline at index 0 and the
        // SoftKeyModel at index 1 show that the status is reported before the model.
        decoder.setOnReceiveModel(new DispenserControlDecoder.IReceiveModel() {
            public void ReceiveModel(DataDecoder d, DispenserModelBase model) { heard.add(model); }
            public void StatusChange(EControlBoardStatus status) { heard.add(status); }
        });

        // payload 51 01 48 with its CRC changed
        receive(0xFC, 0xFC, 0xFC, 0xEC, 0, 3, 0x51, 1, 0x48, 0x00, 0x00);
        // another frame type
        receive(0xFC, 0xFC, 0xFC, 0xED, 0, 3, 0x51, 1, 0x48, crcHigh(0x51, 1, 0x48), crcLow(0x51, 1, 0x48));
        // Only the three header bytes, the type and one length byte arrive here, so no frame is
        // complete.
        receive(0xFC, 0xFC, 0xFC, 0xEC, 0);
        assertTrue(heard.isEmpty());

        // a leading zero byte is dropped
        receive(0, 0xFC, 0xFC, 0xFC, 0xEC, 0, 3, 0x51, 1, 0x48, crcHigh(0x51, 1, 0x48), crcLow(0x51, 1, 0x48));
        assertEquals(EControlBoardStatus.cbsOnline, heard.get(0));
        assertEquals(0x48, ((SoftKeyModel) heard.get(1)).getKey());

        // an unknown subcommand still shows the board alive, but brings no model
        receive(0xFC, 0xFC, 0xFC, 0xEC, 0, 3, 0x37, 1, 0, crcHigh(0x37, 1, 0), crcLow(0x37, 1, 0));
        // Still two entries: the 0x37 frame added neither a second online status nor a model.
        assertEquals(2, heard.size());
    }

    /**
     * CRC16 with seed 0 over the payload bytes only, as in BoardTestBase.wholeFrames; the header,
     * type and length bytes are not covered.
     */
    private static int crc(int... payload) {
        byte[] data = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) data[i] = (byte) payload[i];
        return DataTransfer.CRC16(0, data);
    }

    /**
     * Frames carry the CRC high byte first, so crcHigh comes right after the payload and crcLow
     * last.
     */
    private static int crcHigh(int... payload) {
        return crc(payload) >> 8;
    }

    private static int crcLow(int... payload) {
        return crc(payload) & 0xff;
    }
}
