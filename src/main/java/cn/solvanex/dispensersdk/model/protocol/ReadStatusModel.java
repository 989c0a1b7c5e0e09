/*
 * Requests and parses the status of a keyboard's nozzles. decode reads six header elements:
 * keyboard, hasTransNozzleId, nozzle id, payment type, card status and nozzle count. Then it reads
 * a three-element record per nozzle, and finally a 16-element card number when the card status is
 * 1. Status codes map to enum constants by ordinal, and unknown codes fall back to an unknown
 * constant. encode sends the command, keyboard id and nozzle id.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.ENozzleStatus;
import cn.solvanex.dispensersdk.EPumpStatus;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.Nozzle;

import java.util.ArrayList;
import java.util.List;

public class ReadStatusModel extends DispenserModelBase{
    private int keyBoardId;
    private int nozzleId;
    private List<Nozzle> nozzles;
    private int hasTransNozzleId;
    private int cardStatus;
    private int payType;
    /**
     * Filled in place; it keeps the previous decode's bytes when no card number is read.
     */
    private byte[] cardNum = new byte[16];

    public ReadStatusModel() {
        cmd = DispenserControlDecoder.cmdGetStatus;
        nozzles = new ArrayList<Nozzle>();
    }

    @Override
    public void decode(short[] rxData, int index, int DataLen) {
        // Cleared in place, so the list returned by getNozzles changes on each decode.
        nozzles.clear();
        int i = index;

        keyBoardId = rxData[i++];
        hasTransNozzleId = rxData[i++];
        nozzleId = rxData[i++];
        payType = rxData[i++];
        cardStatus = rxData[i++];
        int itemCount = rxData[i++];
        // Stops at itemCount or when fewer than three elements remain, so a partial record is
        // dropped.
        for (int j = 0; j < itemCount && i + 3 <= rxData.length; j++)
        {
            int mNozzleId = rxData[i++];
            int mStatus = rxData[i++];
            int pumpStatus = rxData[i++];
            Nozzle nozzle = new Nozzle();

            nozzle.setId(mNozzleId);
            nozzle.setStatus(toNozzleStatus(mStatus));
            nozzle.setPumpStatus(toPumpStatus(pumpStatus));

            nozzles.add(nozzle);
        }

        // The card number is read only when the card status is 1 and at least 16 elements remain.
        if (cardStatus == 1 && i + 16 <= rxData.length)
        {
            for (int j = 0; j < 16; j++)
            {
                cardNum[j] = (byte)rxData[i++];
            }
        }
    }

    /**
     * Maps a code to the constant at that ordinal. A negative code, or one equal to or above the
     * constant count, gives NozzleUnknown, so reordering ENozzleStatus changes the mapping.
     */
    private static ENozzleStatus toNozzleStatus(int value) {
        ENozzleStatus[] values = ENozzleStatus.values();
        return (value >= 0 && value < values.length) ? values[value] : ENozzleStatus.NozzleUnknown;
    }

    /**
     * Applies the same ordinal mapping to pump codes, falling back to unKnown.
     */
    private static EPumpStatus toPumpStatus(int value) {
        EPumpStatus[] values = EPumpStatus.values();
        return (value >= 0 && value < values.length) ? values[value] : EPumpStatus.unKnown;
    }

    @Override
    public short[] encode() {
        short[] txData = new short[3];

        txData[0] = cmd;
        txData[1] = (byte) keyBoardId;
        txData[2] = (byte) nozzleId;

        return txData;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public List<Nozzle> getNozzles() {
        return nozzles;
    }

    public int getHasTransNozzleId() {
        return hasTransNozzleId;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public int getPayType() {
        return payType;
    }

    public byte[] getCardNum() {
        return cardNum;
    }
}
