// Stand-in for the Lebo (hpplay Lelink) casting SDK written for this app.
package com.hpplay.sdk.source.bean;

/** Which discovery protocols to use; the stand-in has only the named device. */
public class BrowserConfigBean {
    public boolean useLelink;
    public boolean useDlna;
    public boolean useBLE;
    public boolean useSonic;
}
