/*
 * Turns 0xEC frames from the dispenser main board into protocol model objects, sends models back
 * in the same frame type, and tracks whether the board is online. Incoming frames arrive through
 * the inherited OnReceiveCmd. The first payload byte picks a model class, the model decodes the
 * rest, and the model is handed to the IReceiveModel listener. Outgoing models go through
 * sendModel or responseModel, which encode them and call SendCmd. A counter links the two
 * directions: each sendModel call increments it, each received 0xEC frame clears it, and the
 * status flips to online or offline on those events.
 */
package cn.solvanex.dispensersdk.decoder;

import android.util.Log;

import cn.solvanex.dispensersdk.EControlBoardStatus;
import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.model.protocol.BeepModel;
import cn.solvanex.dispensersdk.model.protocol.ChooseNozzleModel;
import cn.solvanex.dispensersdk.model.protocol.ChoosePayTypeModel;
import cn.solvanex.dispensersdk.model.protocol.CompleteDataModel;
import cn.solvanex.dispensersdk.model.protocol.DataProxyModel;
import cn.solvanex.dispensersdk.model.protocol.DeleteTransDataModel;
import cn.solvanex.dispensersdk.model.protocol.DispenserModelBase;
import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel;
import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel_1;
import cn.solvanex.dispensersdk.model.protocol.GetInvoiceDataModel;
import cn.solvanex.dispensersdk.model.protocol.GetOilNameModel;
import cn.solvanex.dispensersdk.model.protocol.GetTransDataModel;
import cn.solvanex.dispensersdk.model.protocol.HomePageModel;
import cn.solvanex.dispensersdk.model.protocol.InsideCardReadyModel;
import cn.solvanex.dispensersdk.model.protocol.KeyModel;
import cn.solvanex.dispensersdk.model.protocol.NetPayFinaModel;
import cn.solvanex.dispensersdk.model.protocol.NozzleSelectModel;
import cn.solvanex.dispensersdk.model.protocol.PayTypeSelectModel;
import cn.solvanex.dispensersdk.model.protocol.PayTypesModel;
import cn.solvanex.dispensersdk.model.protocol.PresetDataModel;
import cn.solvanex.dispensersdk.model.protocol.PresetModel;
import cn.solvanex.dispensersdk.model.protocol.PrintModel;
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
import cn.solvanex.dispensersdk.model.protocol.StartModel;
import cn.solvanex.dispensersdk.model.protocol.StopModel;
import cn.solvanex.dispensersdk.model.protocol.TransDataModel;

/**
 * 返回指定格式数据
 */
public class DispenserControlDecoder extends FCFCFCDecoder {
	///  控制板发送给主板的命令

	/**
	 * 查看单价位数命令
	 */
	public static final short cmdGetSet_1 = 0x29;//'查看单价位数命令
	/**
	 * 查看主板设置命令
	 */
	public static final short cmdGetSet = 0x30;//'查看主板设置命令
	/**
	 * 查看支持的支付方式命令
	 */
	public static final short cmdGetPayType = 0x31;//'查看支持的支付方式命令
	/**
	 * 选择油枪命令
	 */
	public static final short cmdSelectNz = 0x32;//'选择油枪命令
	/**
	 * 支付类型选择
	 */
	public static final short cmdSelectPayType = 0x33;//'支付类型选择
	/**
	 * 读主板当前枪的状态
	 */
	public static final short cmdGetStatus = 0x34;//'读主板当前枪的状态
	/**
	 * 读卡的实时数据、
	 */
	public static final short cmdGetRealData = 0x35;//'读卡的实时数据、
	/**
	 * 设置键盘按键值..主动给主板按键值。
	 */
	public static final short cmdSetKeyDisplay = 0x36;//'不走键盘类的，就是控制板在不同的加油状态下，给主板发按键值 如果控制板读到的是软键，则需要转换成键盘值给主板
	/**
	 * 主板发声
	 */
	public static final short cmdBeep = 0x38;//'主板发声
	/**
	 * 预置卡物理定量
	 */
	public static final short cmdSetPreset = 0x39;//'预置卡物理定量
	/**
	 * 启动主板加油流程。
	 */
	public static final short cmdStart = 0x3A;//'启动主板加油流程。
	/**
	 * 主板停止加油操作
	 */
	public static final short cmdStop = 0x3B;//'主板停止加油操作。
	/**
	 * 获取交易数据
	 */
	public static final short cmdGetTransData = 0x3C;//'获取交易数据
	/**
	 * 删除交易数据
	 */
	public static final short cmdDeleteTransData = 0x3D;//'删除交易数据
	/**
	 * 打印命令
	 */
	public static final short cmdPrint = 0x3E;//'打印命令
	/**
	 * 发送键值
	 */
	public static final short cmdSendKey = 0x3F;//'发送键值
	/**
	 * 退出第三方支付模式
	 */
	public static final short cmdNetPayFina = 0x40;//'网银支付使用完后可以发此命令退出网银模式

	///
	///  主控板主动发送
	///

	/**
	 * 主板发送播放语音
	 */
	public static final short cmdSay = 0x50;//'主板发送播放语音
	/**
	 * 主板键盘值      '可以是键盘值，也可以是软键值
	 */
	public static final short cmdKey = 0x51;//'主板键盘值      '可以是键盘值，也可以是软键值
	/**
	 * 软键显示
	 */
	public static final short cmdSoftKeyDisplay = 0x52;//'软键显示
	/**
	 * 显示位置
	 */
	public static final short cmdSoftDisplay = 0x53;//'显示位置
	/**
	 * 交易数据
	 */
	public static final short cmdTransData = 0x54;//'交易数据
	/**
	 * 转发数据
	 */
	public static final short cmdProxyData = 0x55;//'转发数据
	/**
	 * 主板发送选枪
	 */
	public static final short cmdChooseNozzleData = 0x56;//'主板发送选枪
	/**
	 * 主板发送选支付方式
	 */
	public static final short cmdChoosePayTypeData = 0x57;//'主板发送选支付方式
	/**
	 * 主板发送定量
	 */
	public static final short cmdPresetData = 0x58;//'主板发送定量
	/**
	 * 主板上送实时数据
	 */
	public static final short cmdRealData = 0x59;//'主板上送实时数据
	/**
	 * 主板上送加油完成
	 */
	public static final short cmdCompleteData = 0x5A;//'主板上送加油完成
	/**
	 * 返回欢迎界面
	 */
	public static final short cmdHomePageData = 0x5B;//'返回欢迎界面
	/**
	 * 内部卡准备就绪
	 */
	public static final short cmdInsideCardReadyData = 0x5C;//'内部卡准备就绪
	/**
	 * 获取电子发票
	 */
	public static final short cmdGetInvoiceData = 0x5D;//'获取电子发票
	/**
	 * 从PC来的图像界面
	 */
	public static final short cmdGetShowImgPageData = 0x5E;//'从PC来的图像界面索引号、（可根据索引号的不同显示不同的图片）
	/**
	 * 主板获取油品名称
	 */
	public static final short cmdGetOilName = 0x5F;//'主板获取油品名称，   并从PC获取
	/**
	 * 显示文字带选中提示
	 */
	public static final short cmdSoftDisplay2 = 0x60;//'显示文字带选中提示
	public static final int resOk = 0x0000;
	/**
	 * 255 is 0xFF, the largest unsigned byte value.
	 */
	public static final int invalidByteValue = 255;
	/**
	 * 4294967295 is 0xFFFFFFFF, the largest unsigned 32-bit value, and it is held in a long
	 * because it exceeds the int range.
	 */
	public static final long invalidLongValue = 4294967295L;
	/**
	 * 主板
	 */
	private MainControlBoard mainControlBoard;
	/**
	 * This listener is optional and receives decoded models and online/offline changes. Every call
	 * site checks it for null, so leaving it unset just drops the results.
	 */
	private IReceiveModel OnReceiveModel;
	/**
	 * 欢迎界面
	 */
	private HomePageModel homePageModel;
	/**
	 * The status starts as cbsUnknown. It becomes cbsOnline on any received 0xEC frame, and
	 * cbsOffline after more than ten sendModel calls with no frame in between.
	 */
	private EControlBoardStatus controlBoardStatus;

	/**
	 * Only OnReceiveCmd and sendModel change the value returned here.
	 */
	public EControlBoardStatus getControlBoardStatus() {
		return controlBoardStatus;
	}

	public MainControlBoard getMainControlBoard() {
		return mainControlBoard;
	}

	/**
	 * This must be set before sendModel is called, because sendModel reads the board's com id to
	 * build its log tag.
	 */
	public void setMainControlBoard(MainControlBoard mainControlBoard) {
		this.mainControlBoard = mainControlBoard;
	}

	/**
	 * Maps a command code to the Chinese name used in sendModel's log line; any code not listed,
	 * for example 0x37 or 0x41, yields the unknown-command text. It covers both directions of
	 * traffic, including 0x36, which OnReceiveCmd does not turn into a model.
	 */
	public static String getCmdName(int cmd) {
		String cmdName = "未知命令";
		switch (cmd) {
			case cmdGetSet://0x30:
				cmdName = "获取配置";
				break;
			case cmdGetSet_1://0x29:
				cmdName = "获取单价位数";
				break;
			case cmdGetPayType://0x31:
				cmdName = "获取支付类型";
				break;
			case cmdSelectNz://0x32:
				cmdName = "选择油枪";
				break;
			case cmdSelectPayType://0x33:
				cmdName = "选择支付方式";
				break;
			case cmdGetStatus://0x34:
				cmdName = "获取状态";
				break;
			case cmdGetRealData://0x35:
				cmdName = "获取实时数据";
				break;
			case cmdSetKeyDisplay://0x36:
				cmdName = "送键盘显示";
				break;
			case cmdBeep://0x38:
				cmdName = "主板发声";
				break;
			case cmdSetPreset://0x39:
				cmdName = "设置定量";
				break;
			case cmdStart://0x3A:
				cmdName = "授权加油";
				break;
			case cmdStop://0x3B:
				cmdName = "停止加油";
				break;
			case cmdGetTransData://0x3C:
				cmdName = "取交易";
				break;
			case cmdDeleteTransData://0x3D:
				cmdName = "删除交易";
				break;
			case cmdPrint://0x3E:
				cmdName = "打印";
				break;
			case cmdSendKey://0x3F:
				cmdName = "发送键值";
				break;
			case cmdNetPayFina://0x40:
				cmdName = "退出第三方支付模式";
				break;
			case cmdSay://0x50:
				cmdName = "播放语音";
				break;
			case cmdKey://0x51:
				cmdName = "主板发送键值";
				break;
			case cmdSoftKeyDisplay://0x52:
				cmdName = "显示键盘";
				break;
			case cmdSoftDisplay://0x53:
				cmdName = "显示文字提示";
				break;
			case cmdTransData://0x54:
				cmdName = "交易数据";
				break;
			case cmdProxyData://0x55:
				cmdName = "转发数据";
				break;
			case cmdChooseNozzleData://0x56:
				cmdName = "主板发送选枪";
				break;
			case cmdChoosePayTypeData://0x57:
				cmdName = "主板发送选支付方式";
				break;
			case cmdPresetData://0x58:
				cmdName = "主板发送定量";
				break;
			case cmdRealData://0x59:
				cmdName = "主板上送实时数据";
				break;
			case cmdCompleteData://0x5A:
				cmdName = "主板上送加油完成";
				break;
			case cmdHomePageData://0x5B:
				cmdName = "返回欢迎界面";
				break;
			case cmdInsideCardReadyData://0x5C:
				cmdName = "内部卡准备就绪";
				break;
			case cmdGetInvoiceData://0x5D:
				cmdName = "获取电子发票二维码";
				break;
			case cmdGetShowImgPageData://0x5E:
				cmdName = "显示图形界面";
				break;
			case cmdGetOilName://0x5F:
				cmdName = "主板获取油品名称";
				break;
			case cmdSoftDisplay2://0x60:
				cmdName = "显示文字带选中提示";
				break;
		}
		return cmdName;
	}

	/**
	 * Replaces any previous listener; passing null silences all callbacks.
	 */
	public void setOnReceiveModel(IReceiveModel onReceiveModel) {
		OnReceiveModel = onReceiveModel;
	}

	/**
	 * The home-page model is created once here and reused for every 0x5B frame. The status stays
	 * unknown until the first 0xEC frame arrives.
	 */
	public DispenserControlDecoder() {
		homePageModel = new HomePageModel();
		controlBoardStatus = EControlBoardStatus.cbsUnknown;
	}

	// 只处理 0xEC 帧，数据首字节为子命令
	@Override
	protected void OnReceiveCmd( short cmd, short[] data, int len) {
		// Frames with any other type byte are dropped silently, before the status or the send
		// counter are touched.
		if (cmd != 0xEC) {
			return;
		}
		// Online is reported only on the transition, so repeated frames do not re-notify the
		// listener. This covers the move from both cbsUnknown and cbsOffline.
		if (controlBoardStatus != EControlBoardStatus.cbsOnline) {
			controlBoardStatus = EControlBoardStatus.cbsOnline;
			if (OnReceiveModel != null) {
				OnReceiveModel.StatusChange(controlBoardStatus);
			}
		}
		// Any received frame shows the board is responding, so the count of unanswered sends
		// checked in sendModel starts over.
		sendTimes = 0;
		int idx = 0;
		// The first payload byte is the sub-command, and idx now points at the model's own data.
		short subCmd = data[idx++];
		DispenserModelBase dispenserModelBase = null;
		// Sub-codes without a case, such as 0x36, leave the model null, so nothing is decoded or
		// delivered.
		switch (subCmd) {
			case cmdGetSet://0x30:
				dispenserModelBase = new DispenserSetModel();
				break;
			case cmdGetSet_1://0x29:
				dispenserModelBase = new DispenserSetModel_1();
				break;
			case cmdGetPayType://0x31:
				dispenserModelBase = new PayTypesModel();
				break;
			case cmdSelectNz://0x32:
				dispenserModelBase = new NozzleSelectModel();
				break;
			case cmdSelectPayType://0x33:
				dispenserModelBase = new PayTypeSelectModel();
				break;
			case cmdGetStatus://0x34:
				dispenserModelBase = new ReadStatusModel();
				break;
			case cmdGetRealData://0x35:
				dispenserModelBase = new ReadRealDataModel();
				break;
			case cmdBeep://0x38:
				dispenserModelBase = new BeepModel();
				break;
			case cmdSetPreset://0x39:
				dispenserModelBase = new PresetModel();
				break;
			case cmdStart://0x3A:
				dispenserModelBase = new StartModel();
				break;
			case cmdStop://0x3B:
				dispenserModelBase = new StopModel();
				break;
			case cmdGetTransData://0x3C:
				dispenserModelBase = new GetTransDataModel();
				break;
			case cmdDeleteTransData://0x3D:
				dispenserModelBase = new DeleteTransDataModel();
				break;
			case cmdPrint://0x3E:
				dispenserModelBase = new PrintModel();
				break;
			case cmdSendKey://0x3F:
				dispenserModelBase = new KeyModel();
				break;
			case cmdNetPayFina://0x40:
				dispenserModelBase = new NetPayFinaModel();
				break;
			case cmdSay://0x50:
				dispenserModelBase = new SayStrModel();
				break;
			case cmdKey://0x51:
				dispenserModelBase = new SoftKeyModel();
				break;
			case cmdSoftKeyDisplay://0x52:
				dispenserModelBase = new SoftKeyDisplayModel();
				break;
			case cmdSoftDisplay://0x53:
				dispenserModelBase = new ScreenDisplayModel();
				break;
			case cmdTransData://0x54:
				dispenserModelBase = new TransDataModel();
				break;
			case cmdProxyData://0x55:
				dispenserModelBase = new DataProxyModel();
				break;
			case cmdChooseNozzleData://0x56:
				dispenserModelBase = new ChooseNozzleModel();
				break;
			case cmdChoosePayTypeData://0x57:
				dispenserModelBase = new ChoosePayTypeModel();
				break;
			case cmdPresetData://0x58:
				dispenserModelBase = new PresetDataModel();
				break;
			case cmdRealData://0x59:
				dispenserModelBase = new RealDataModel();
				break;
			case cmdCompleteData://0x5A:
				dispenserModelBase = new CompleteDataModel();
				break;
			case cmdHomePageData://0x5B:
				// This is the same instance every time. The listener receives one object whose
				// fields are overwritten by each decode, so a reference kept across frames sees
				// later data.
				dispenserModelBase = homePageModel;
				break;
			case cmdInsideCardReadyData://0x5C:
				dispenserModelBase = new InsideCardReadyModel();
				break;
			case cmdGetInvoiceData://0x5D:
				dispenserModelBase = new GetInvoiceDataModel();
				break;
			case cmdGetShowImgPageData://0x5E:
				dispenserModelBase = new ShowImgPageModel();
				break;
			case cmdGetOilName://0x5F:
				dispenserModelBase = new GetOilNameModel();
				break;
			case cmdSoftDisplay2://0x60:
				dispenserModelBase = new ScreenDisplayModel2();
				break;
		}
		if (dispenserModelBase != null) {
			// The model reads the receive buffer from offset 1, with the sub-command byte excluded
			// from the length; for example, len 5 gives decode(data, 1, 4).
			dispenserModelBase.decode(data, idx, len - idx);
		}
		if ((OnReceiveModel != null) && (dispenserModelBase != null)) {
			// Passes this decoder as the source of the model, alongside the decoded result.
			OnReceiveModel.ReceiveModel(this, dispenserModelBase);
		}
	}

	/**
	 * Builds a generic reply carrying the given command code, keyboard id, result code and error
	 * text. It sends the reply through sendModel, so it is logged, padded to three bytes if short,
	 * and counted toward the offline check.
	 */
	public void responseSimpleCmd(int cmd, int keyBoardId, int resCode, String text) {
		SimpleModelBase model = new SimpleModelBase();
		model.setKeyBoardId(keyBoardId);
		model.cmd = (short) cmd;
		model.setResCode(resCode);
		model.setErrorStr(text);
		sendModel(model);
	}

	/**
	 * Encodes and sends the model directly. Unlike sendModel, it does not log, pad short payloads
	 * or increment the send counter, so these replies never push the board toward offline.
	 */
	public void responseModel(DispenserModelBase model) {
		short[] data = model.encode();
		SendCmd(data, data.length, (byte) 0xEC);
	}

	/**
	 * Counts sends since the last received 0xEC frame; sendModel increments it and OnReceiveCmd
	 * clears it.
	 */
	private int sendTimes = 0;

	/**
	 * Logs under a tag that includes the board's com id, encodes the model, and frames it as type
	 * 0xEC.
	 */
	public void sendModel(DispenserModelBase model) {
		Log.i("MSG_CMD_" + mainControlBoard.getComId(),
				String.format("发送命令：%02x %s", model.cmd, getCmdName(model.cmd)));
		short[] data = model.encode();
		// Payloads shorter than three bytes are padded, because the filler is written first and
		// the real bytes overwrite its start. For example, an encoded [0x3B] goes out as [0x3B,
		// '1', '2'].
		if (data.length < 3) {
			// 不足3字节时用 '0','1','2' 补齐
			short[] d = new short[3];
			for (int i = 0; i < 3; i++) {
				d[i] = (short) ('0' + i);
			}
			for (int i = 0; i < data.length; i++) {
				d[i] = data[i];
			}
			SendCmd(d, d.length, (byte) 0xEC);
		}
		else {
			SendCmd(data, data.length, (byte) 0xEC);
		}

		// The count is taken after sending. The eleventh call without any received frame is the
		// first where sendTimes exceeds 10, so that call marks the board offline.
		sendTimes++;
		if (sendTimes > 10 && controlBoardStatus != EControlBoardStatus.cbsOffline) {
			controlBoardStatus = EControlBoardStatus.cbsOffline;
			if (OnReceiveModel != null) {
				OnReceiveModel.StatusChange(controlBoardStatus);
			}
			// The counter is reset after going offline. The status check above stops later sends
			// from repeating the notification until a received frame sets cbsOnline again.
			sendTimes = 0;
		}
	}

	/**
	 * Listener for decoded models and status transitions; from this class, StatusChange only ever
	 * receives cbsOnline or cbsOffline.
	 */
	public interface IReceiveModel {
		void ReceiveModel(DataDecoder dataDecoder, DispenserModelBase dispenserModelBase);

		void StatusChange(EControlBoardStatus controlBoardStatus);
	}
}
