/*
 * Implements both SDK listener interfaces and records each callback as an Object array whose first
 * element is the callback name. Tests read it through all and last while SDK threads write through
 * add, so all three lock the same monitor. The argument order puts the value tests look up most at
 * element 1: the status for onStatusChange, the subcommand for onCmdResponse, the board for
 * onGetMainControlBoardSet. DataDecoder arguments are dropped.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.decoder.DataDecoder;
import cn.solvanex.dispensersdk.model.protocol.ChooseNozzleModel;
import cn.solvanex.dispensersdk.model.protocol.ChoosePayTypeModel;
import cn.solvanex.dispensersdk.model.protocol.CompleteDataModel;
import cn.solvanex.dispensersdk.model.protocol.DataProxyModel;
import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel;
import cn.solvanex.dispensersdk.model.protocol.GetInvoiceDataModel;
import cn.solvanex.dispensersdk.model.protocol.HomePageModel;
import cn.solvanex.dispensersdk.model.protocol.InsideCardReadyModel;
import cn.solvanex.dispensersdk.model.protocol.PayTypesModel;
import cn.solvanex.dispensersdk.model.protocol.PresetDataModel;
import cn.solvanex.dispensersdk.model.protocol.ReadRealDataModel;
import cn.solvanex.dispensersdk.model.protocol.ReadStatusModel;
import cn.solvanex.dispensersdk.model.protocol.RealDataModel;
import cn.solvanex.dispensersdk.model.protocol.SayStrModel;
import cn.solvanex.dispensersdk.model.protocol.ScreenDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.ScreenDisplayModel2;
import cn.solvanex.dispensersdk.model.protocol.ShowImgPageModel;
import cn.solvanex.dispensersdk.model.protocol.SimpleModelBase;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyModel;
import cn.solvanex.dispensersdk.model.protocol.TransDataModel;

import java.util.ArrayList;
import java.util.List;

/** Plays the app's listeners and keeps every callback as {name, arguments...}. */
class Recorder implements IMainControlBoardMsgListener, IDispenserMessageListener {
    /**
     * Entries are only ever appended, so counts in tests include every call since the test began.
     */
    private final List<Object[]> events = new ArrayList<>();

    private synchronized void add(Object... event) {
        events.add(event);
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock while callbacks keep
     * arriving.
     */
    synchronized List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] e : events) if (e[0].equals(name)) found.add(e);
        return found;
    }

    /** The first argument of the latest call of this name, or null. */
    synchronized Object last(String name) {
        // Calling all here re-enters the same monitor, which synchronized methods allow.
        List<Object[]> found = all(name);
        return found.isEmpty() ? null : found.get(found.size() - 1)[1];
    }

    public void onErrorStatus(int errorCode, String errorInfo) { add("onErrorStatus", errorCode, errorInfo); }
    public void onGetMainControlBoardSet(MainControlBoard board, DispenserSetModel setModel) { add("onGetMainControlBoardSet", board, setModel); }
    /**
     * The status is put before the board, so last("onStatusChange") returns the
     * EControlBoardStatus.
     */
    public void onStatusChange(MainControlBoard board, EControlBoardStatus status) { add("onStatusChange", status, board); }
    public void onGetSetting(DispenserSetModel setModel) { add("onGetSetting", setModel); }
    public void onGetPayType(PayTypesModel payTypes) { add("onGetPayType", payTypes); }
    public void onStatus(ReadStatusModel statusModel) { add("onStatus", statusModel); }
    public void onRealData(ReadRealDataModel realData) { add("onRealData", realData); }
    public void onTransData(DataDecoder d, TransDataModel m) { add("onTransData", m); }
    public void onGetPlaySound(DataDecoder d, SayStrModel m) { add("onGetPlaySound", m); }
    public void onGetKey(DataDecoder d, SoftKeyModel m) { add("onGetKey", m); }
    public void onGetShowSoftKey(DataDecoder d, SoftKeyDisplayModel m) { add("onGetShowSoftKey", m); }
    public void onGetShowDisplayDialog(DataDecoder d, ScreenDisplayModel m) { add("onGetShowDisplayDialog", m); }
    public void onGetShowDisplay2(DataDecoder d, ScreenDisplayModel2 m) { add("onGetShowDisplay2", m); }
    public void onGetProxyData(DataDecoder d, DataProxyModel m) { add("onGetProxyData", m); }
    public void onGetShowSelectNozzle(DataDecoder d, ChooseNozzleModel m) { add("onGetShowSelectNozzle", m); }
    public void onGetShowSelectPayType(DataDecoder d, ChoosePayTypeModel m) { add("onGetShowSelectPayType", m); }
    public void onGetShowPreset(DataDecoder d, PresetDataModel m) { add("onGetShowPreset", m); }
    public void onGetRealData(DataDecoder d, RealDataModel m) { add("onGetRealData", m); }
    public void onGetCompleteData(DataDecoder d, CompleteDataModel m) { add("onGetCompleteData", m); }
    public void onGetHomePage(DataDecoder d, HomePageModel m) { add("onGetHomePage", m); }
    /**
     * cmd comes first, then key board id, error code and text; KeyBoardCommandTest reads e[1] as
     * the subcommand.
     */
    public void onCmdResponse(int keyBoardId, int cmd, int errorCode, String errorInfo) { add("onCmdResponse", cmd, keyBoardId, errorCode, errorInfo); }
    public void onSimpleCmdResponse(SimpleModelBase m) { add("onSimpleCmdResponse", m); }
    public void onInsideCardReady(DataDecoder d, InsideCardReadyModel m) { add("onInsideCardReady", m); }
    public void onGetInvoiceDataModel(DataDecoder d, GetInvoiceDataModel m) { add("onGetInvoiceDataModel", m); }
    public void onGetShowImgPageDataModel(DataDecoder d, ShowImgPageModel m) { add("onGetShowImgPageDataModel", m); }
    /**
     * data comes first, so last returns the byte array; the key board id and length follow.
     */
    public void onGetSinopecTransData(int keyBoardId, byte[] data, int len) { add("onGetSinopecTransData", data, keyBoardId, len); }
}
