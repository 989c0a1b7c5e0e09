/*
 * Parses exactly like RealDataModel, only tagged with the completed-data command code instead.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class CompleteDataModel extends RealDataModel {
    public CompleteDataModel() {
        cmd = DispenserControlDecoder.cmdCompleteData;
    }
}
