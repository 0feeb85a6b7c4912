/*
 * Bundles a ClientInfo, a list of KeyInfo entries and a protocol string into one JCE message at
 * tags 0, 1 and 2, with ClientInfo and KeyInfo writing their own nested fields.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Vector;

public final class ClientStatReq extends JceStruct {
    public ClientInfo stCI = new ClientInfo();
    public Vector<KeyInfo> vKeyInfo = new Vector<>();
    public String sProtocol = "";

    public ClientStatReq() {
        this.sProtocol = "";
    }

    public void writeTo(JceOutputStream os) {
        os.write(this.stCI, 0);
        // An empty list still writes tag 1; only a null vKeyInfo leaves the tag out.
        if (this.vKeyInfo != null) {
            os.write(this.vKeyInfo, 1);
        }
        if (this.sProtocol != null) {
            os.write(this.sProtocol, 2);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.ClientStatReq";
    }

    public void readFrom(JceInputStream is) {
    }
}
