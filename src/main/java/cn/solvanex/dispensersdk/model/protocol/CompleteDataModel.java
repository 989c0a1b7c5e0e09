package cn.solvanex.dispensersdk.model.protocol;

/**
 * Uses the RealDataModel layout. Only the command code differs.
 */
public class CompleteDataModel extends RealDataModel {
    public CompleteDataModel() {
        cmd = 0x5a;
    }
}
