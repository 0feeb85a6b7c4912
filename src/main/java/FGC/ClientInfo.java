/*
 * Holds four client identity fields, two strings and two byte arrays, and writes them to a JCE
 * stream at tags 0 to 3 in declaration order; readFrom and display leave the object unchanged.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClientInfo extends JceStruct {
    public String sQUA = "";
    public byte[] sGUID = null;
    public byte[] sMUID = null;
    public String sIMEI = "";

    public ClientInfo() {
        this.sQUA = "";
        this.sGUID = new byte[0];
        this.sMUID = new byte[0];
        this.sIMEI = "";
    }

    /**
     * A null field is skipped, so its tag is left out of the stream; because the constructor sets
     * both arrays to empty ones, a fresh object writes all four tags.
     */
    public void writeTo(JceOutputStream os) {
        if (this.sQUA != null) {
            os.write(this.sQUA, 0);
        }
        if (this.sGUID != null) {
            os.write(this.sGUID, 1);
        }
        if (this.sMUID != null) {
            os.write(this.sMUID, 2);
        }
        if (this.sIMEI != null) {
            os.write(this.sIMEI, 3);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.ClientInfo";
    }

    public void readFrom(JceInputStream is) {
    }
}
