/*
 * Packs two integers, eKey and iUse, into a JCE struct at tags 0 and 1, both always written;
 * ClientStatReq sends a list of these entries.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class KeyInfo extends JceStruct {
    public int eKey;
    public int iUse;

    public KeyInfo() {
        this.eKey = 0;
        this.iUse = 0;
    }

    public void writeTo(JceOutputStream os) {
        os.write(this.eKey, 0);
        os.write(this.iUse, 1);
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.KeyInfo";
    }

    public void readFrom(JceInputStream is) {
    }
}
