/*
 * Holds the number range returned by a batch pre-assignment: the start and end invoice numbers as
 * strings, and the count taken as an int, which stays 0 until set.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 批量预赋码返回：号码段起止与数量
 */
public class InvoiceNoResponse {

    /** 发票起始号码 */
    private String fpqshm;

    /** 发票终止号码 */
    private String fpzzhm;

    /** 领用数量 */
    private int lysl;

    public String getFpqshm() {
        return fpqshm;
    }

    public void setFpqshm(String fpqshm) {
        this.fpqshm = fpqshm;
    }

    public String getFpzzhm() {
        return fpzzhm;
    }

    public void setFpzzhm(String fpzzhm) {
        this.fpzzhm = fpzzhm;
    }

    public int getLysl() {
        return lysl;
    }

    public void setLysl(int lysl) {
        this.lysl = lysl;
    }
}
