/*
 * Represents one keyboard of a dispenser. It keeps the keyboard's nozzles and pay types, the
 * selected nozzle and pay type, and the new-transaction and card flags. It turns each operator
 * action into a call on its MainControlBoard, tagged with this keyboard's id. Callers read and
 * fill nozzles and pay types through the live lists that the getters return. Most forwarding
 * methods return quietly while no board is attached. selectNozzle, selectPayType, the three
 * dispenserShowText overloads, printQrCode, sendPayTypes and sayText call the board directly, so
 * setMainControlBoard must come first.
 */
package cn.solvanex.dispensersdk.model;

import cn.solvanex.dispensersdk.EAlignment;
import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.model.protocol.PresetModel;
import cn.solvanex.dispensersdk.model.protocol.SayStrModel;
import cn.solvanex.dispensersdk.model.protocol.SendDisplayModel;

import java.util.ArrayList;
import java.util.List;

public class KeyBoard {
    /**
     * Most forwarding calls cast this id to byte, so only its low 8 bits reach the board;
     * finishedNetPay and the display model take it as an int.
     */
    private int id;

    /**
     * The getters hand out these lists themselves, not copies, so callers add pay types and
     * nozzles straight into them.
     */
    private List<PayType> payTypes = new ArrayList<>();
    private List<Nozzle> nozzles = new ArrayList<>();

    /**
     * Kept apart from the board reference below; nothing here checks that the two agree.
     */
    private int mainControlBoardId;
    private MainControlBoard mainControlBoard;

    private boolean hasGetPayType = false;

    /**
     * Both selections are only stored and returned here; no forwarding method reads them.
     */
    private int selectNozzleId;
    private int selectPayTypeId;

    private boolean hasTrans;//是否有新流水
    private boolean hasCard;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Nozzle> getNozzles() {
        return this.nozzles;
    }

    /**
     * Linear scan that returns the first nozzle with a matching id, or null when none matches or
     * the list is empty.
     */
    public Nozzle getNozzle(int id) {
        for (int i = 0; i < nozzles.size(); i++) {
            if (nozzles.get(i).getId() == id)
                return nozzles.get(i);
        }
        return null;
    }

    public List<PayType> getPayTypes() {
        return this.payTypes;
    }

    public PayType getPayType(int id) {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).getId() == id)
                return payTypes.get(i);
        }
        return null;
    }

    public int getMainControlBoardId() {
        return mainControlBoardId;
    }

    public void setMainControlBoardId(int mainControlBoardId) {
        this.mainControlBoardId = mainControlBoardId;
    }

    public MainControlBoard getMainControlBoard() {
        return mainControlBoard;
    }

    public void setMainControlBoard(MainControlBoard mainControlBoard) {
        this.mainControlBoard = mainControlBoard;

    }

    public void readStatus(byte nozzleId) {
        // Without an attached board the request is dropped silently, with no error to the caller.
        if (mainControlBoard == null)
            return;

        mainControlBoard.readStatus((byte) getId(), nozzleId);
    }

    public void readRealData(byte nozzleId) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.readRealData((byte) getId(), nozzleId);
    }

    public void beep() {
        if (mainControlBoard == null)
            return;

        mainControlBoard.beep((byte) getId());
    }

    public void keyPress(int keyPressValue) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.sendSoftKey((byte) getId(), (byte) keyPressValue);
    }

    public void preset(int nzId, int presetType, int value) {
        if (mainControlBoard == null)
            return;

        // Packs nozzle, keyboard id, preset type and value into one model, which the board sends
        // as a single request.
        PresetModel presetModel = new PresetModel();
        presetModel.setNozzleId(nzId);
        presetModel.setKeyBoardId((byte) getId());
        presetModel.setPresetType(presetType);
        presetModel.setValue(value);

        mainControlBoard.sendPreset(presetModel);
    }

    public void selectNozzle(byte nozzleId) {
        mainControlBoard.selectNozzle((byte) getId(), nozzleId);
    }

    public void selectPayType(byte nozzleId, byte payType) {
        mainControlBoard.selectPayType((byte) getId(), nozzleId, payType);
    }

    public void startFueling(byte nzId) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.startFueling((byte) getId(), nzId);

    }

    public void stopFuel(byte nzId) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.stopFuel((byte) getId(), nzId);
    }

    public void getTransData(byte nzId) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.getTransData((byte) getId(), nzId);
    }

    public void delTransData(byte nzId, int ttc) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.delTransData((byte) getId(), nzId, ttc);
    }

    public void finishedNetPay(int nozzleId, int payTypeId, int payRet, String payRetStr) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.finishedNetPay(getId(), nozzleId, payTypeId, payRet, payRetStr);
    }

    public void dispenserShowText(String[] text) {
        SendDisplayModel sendDisplayModel = new SendDisplayModel();
        sendDisplayModel.setKeyBoardId(getId());

        int len = text.length > 4 ? 4 : text.length;
        for (int i = 0; i < len; i++) {
            DisplayItem item = new DisplayItem();
            item.setLineId(i);
            item.setAlignment(EAlignment.alCenter);
            item.setText(text[i]);
            sendDisplayModel.getDisplayItems().add(item);
        }

        mainControlBoard.sendDisplay(sendDisplayModel);
    }

    /**
     * Items are passed on as given, so line ids and alignment come from the caller; again only the
     * first four are sent.
     */
    public void dispenserShowText(List<DisplayItem> text) {
        SendDisplayModel sendDisplayModel = new SendDisplayModel();
        sendDisplayModel.setKeyBoardId(getId());

        int len = text.size() > 4 ? 4 : text.size();
        for (int i = 0; i < len; i++) {
            DisplayItem item = text.get(i);
            sendDisplayModel.getDisplayItems().add(item);
        }

        mainControlBoard.sendDisplay(sendDisplayModel);
    }

    public void dispenserShowText(DisplayItem[] text) {
        SendDisplayModel sendDisplayModel = new SendDisplayModel();
        sendDisplayModel.setKeyBoardId(getId());

        int len = text.length > 4 ? 4 : text.length;
        for (int i = 0; i < len; i++) {
            DisplayItem item = text[i];
            sendDisplayModel.getDisplayItems().add(item);
        }

        mainControlBoard.sendDisplay(sendDisplayModel);
    }

    public void print(String text) {
        if (mainControlBoard == null)
            return;

        mainControlBoard.print((byte) getId(), text);
    }

    public void cutPaper() {
        if (mainControlBoard == null)
            return;

        mainControlBoard.cutPaper((byte) getId());
    }

    public void printQrCode(String text) {

        // The QR text goes out between a fixed raw prefix and a single zero value, each sent with
        // sendDataToPrinter; the three steps must stay in this order.
        byte[] d = {0x1D, 108, 0, 8};

        sendDataToPrinter(d, d.length);
        mainControlBoard.print((byte) getId(), text, false);

        byte[] d1 = {0x00};
        sendDataToPrinter(d1, d1.length);
    }

    /**
     * 发送数据到打印机
     */
    public void sendDataToPrinter(byte[] data, int dataLen) {
        if (mainControlBoard == null)
            return;

        // dataLen travels with the array to the board; the callers in this class pass the array's
        // full length.
        mainControlBoard.sendDataToPrinter((byte) getId(), data, dataLen);
    }

    public void sendPayTypes(List<PayType> payTypes) {
        mainControlBoard.sendPayTypes((byte) getId(), payTypes);
    }

    /**
     * 向加油机发送数据，属于透传形式
     */
    public void sendProxyData(byte channelId, byte[] data, int dataLen) {
        if (mainControlBoard == null)
            return;

        // The channel id is passed ahead of this keyboard's id.
        mainControlBoard.sendProxyData(channelId, (byte) getId(), data, dataLen);
    }

    public void sendInvoiceData(byte realKeyBoardId, byte nozzleId, String url, String takeCode) {
        if (mainControlBoard == null)
            return;

        // Both this keyboard's id and the caller's realKeyBoardId are passed, so the two may
        // differ.
        mainControlBoard.sendInvoiceData((byte) getId(), realKeyBoardId, nozzleId, url, takeCode);
    }

    public void sayText(SayStrModel sayStrModel) {
        // No keyboard id is added here; the speech model must already carry whatever addressing it
        // needs.
        mainControlBoard.sayText(sayStrModel);
    }

    public int getSelectNozzleId() {
        return selectNozzleId;
    }

    public int getSelectPayTypeId() {
        return selectPayTypeId;
    }

    public void setSelectPayTypeId(int selectPayTypeId) {
        this.selectPayTypeId = selectPayTypeId;
    }

    public void setSelectNozzleId(int selectNozzleId) {
        this.selectNozzleId = selectNozzleId;
    }

    public boolean isHasTrans() {
        return hasTrans;
    }

    public void setHasTrans(boolean hasTrans) {
        this.hasTrans = hasTrans;
    }

    public boolean isHasCard() {
        return hasCard;
    }

    public void setHasCard(boolean hasCard) {
        this.hasCard = hasCard;
    }
}
