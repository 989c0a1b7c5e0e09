package cn.solvanex.dispensersdk;

public interface IKeyPressListener {
	/**
	 * 及时处理按键事件
	 * @param value 具体数值
	 * @param boardid 控制板id编号
	 */
	void onKeyPress(int value, int boardid);
}
