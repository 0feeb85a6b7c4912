/*
 * Builds a proxied resource request from a resource URL, its MD5 string, a cookie, a post body,
 * sDisUrl and a plugin version, written at tags 0 to 5 in that order.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashProxyReq extends JceStruct {
    public String sResUrl = "";
    public String sResMd5 = "";
    public String sCookie = "";
    public byte[] postData = null;
    public String sDisUrl = "";
    public String sPluginVer = "";

    public FlashProxyReq() {
        this.sResUrl = "";
        this.sResMd5 = "";
        this.sCookie = "";
        // postData starts as null at its declaration, but the constructor replaces it with an
        // empty array, so a new request writes tag 3 with zero bytes.
        this.postData = new byte[0];
        this.sDisUrl = "";
        this.sPluginVer = "";
    }

    /**
     * Each field is checked on its own, so one null field drops only its own tag and the rest keep
     * their numbers.
     */
    public void writeTo(JceOutputStream os) {
        if (this.sResUrl != null) {
            os.write(this.sResUrl, 0);
        }
        if (this.sResMd5 != null) {
            os.write(this.sResMd5, 1);
        }
        if (this.sCookie != null) {
            os.write(this.sCookie, 2);
        }
        if (this.postData != null) {
            os.write(this.postData, 3);
        }
        if (this.sDisUrl != null) {
            os.write(this.sDisUrl, 4);
        }
        if (this.sPluginVer != null) {
            os.write(this.sPluginVer, 5);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.FlashProxyReq";
    }

    public void readFrom(JceInputStream is) {
    }
}
