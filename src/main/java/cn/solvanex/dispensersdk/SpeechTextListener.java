/*
 * Receives speech requests from boards; MainControlBoardManger implements it.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.protocol.SayStrModel;

public interface SpeechTextListener {
	void OnGetSpeechText(SayStrModel sayStrModel);
}
