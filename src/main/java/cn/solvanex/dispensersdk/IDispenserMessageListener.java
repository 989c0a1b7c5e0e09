/*
 * Callbacks an application implements to receive decoded dispenser protocol messages. Most methods
 * hand over the DataDecoder that parsed the frame, together with a model object for one message
 * type, such as screen display, soft keys, preset, real-time or completed transaction data,
 * invoice data or an image page. A few use other shapes: status, real data, settings and pay types
 * arrive as a model alone, command results arrive as plain integers and text or as a
 * SimpleModelBase, and one callback gets raw bytes. Which thread calls these methods is decided by
 * the code that uses this interface.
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

public interface IDispenserMessageListener {
	/**
	 * Reports an error as an ErrorCode constant plus a readable description.
	 */
	public void onErrorStatus(int errorCode, String errorInfo);
	public void onGetSetting(DispenserSetModel setModel);
	public void onGetPayType(PayTypesModel payTypes);
	public void onStatus(ReadStatusModel statusModel);
	public void onRealData( ReadRealDataModel realData);
	/**
	 * Each callback of this shape pairs the decoder that parsed the message with the model it
	 * produced, so an implementation can read fields beyond those the model exposes.
	 */
	public void onTransData(DataDecoder dataDecoder, TransDataModel transDataModel);
	public void onGetPlaySound(DataDecoder dataDecoder, SayStrModel sayModel);
	public void onGetKey(DataDecoder dataDecoder, SoftKeyModel softKeyModel);
	public void onGetShowSoftKey(DataDecoder dataDecoder, SoftKeyDisplayModel softKeyDisplayModel);
	public void onGetShowDisplayDialog(DataDecoder dataDecoder, ScreenDisplayModel screenDisplayModel);
	public void onGetShowDisplay2(DataDecoder dataDecoder, ScreenDisplayModel2 screenDisplayModel);
	public void onGetProxyData(DataDecoder dataDecoder, DataProxyModel dataProxyModel);
	public void onGetShowSelectNozzle(DataDecoder dataDecoder, ChooseNozzleModel model);
	public void onGetShowSelectPayType(DataDecoder dataDecoder, ChoosePayTypeModel model);
	public void onGetShowPreset(DataDecoder dataDecoder, PresetDataModel presetDataModel);
	public void onGetRealData(DataDecoder dataDecoder, RealDataModel realDataModel);
	public void onGetCompleteData(DataDecoder dataDecoder, CompleteDataModel completeDataModel);
	public void onGetHomePage(DataDecoder dataDecoder, HomePageModel homePageModel);
	/**
	 * Reports the outcome of a command sent to one keyboard: the keyboard id, the command number
	 * and the error code and text it returned.
	 */
	public void onCmdResponse(int keyBoardId, int cmd, int errorCode, String errorInfo);
	public void onSimpleCmdResponse(SimpleModelBase model);
	public void onInsideCardReady(DataDecoder dataDecoder, InsideCardReadyModel insideCardReadyModel);
	public void onGetInvoiceDataModel(DataDecoder dataDecoder, GetInvoiceDataModel getInvoiceDataModel);
	public void onGetShowImgPageDataModel(DataDecoder dataDecoder, ShowImgPageModel showImgPageModel);
	/**
	 * Delivers an undecoded frame: only the first len bytes of data belong to it.
	 */
	public void onGetSinopecTransData(int keyBoardId, byte[] data, int len);
}
