/*
 * Keeps one shared set of five on/off flags, read directly as public fields and set through the
 * matching en methods.
 */
package com.sf.flat.da;

/**
 * The ad-network switches. All are on at start.
 */
public class DAManager {
    /**
     * Eagerly created single instance; all callers share its flags for the process lifetime.
     */
    private static final DAManager instance = new DAManager();

    public boolean csj = true;
    public boolean mint = true;
    public boolean sigmob = true;
    public boolean kuaiShou = true;
    public boolean hongYi = true;

    public static DAManager getInstance() {
        return instance;
    }

    public void enCSJ(boolean enable) {
        csj = enable;
    }

    public void enMint(boolean enable) {
        mint = enable;
    }

    public void enSigmob(boolean enable) {
        sigmob = enable;
    }

    public void enKuaiShou(boolean enable) {
        kuaiShou = enable;
    }

    public void enHongYi(boolean enable) {
        hongYi = enable;
    }
}
