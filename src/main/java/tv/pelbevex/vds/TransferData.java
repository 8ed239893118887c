package tv.pelbevex.vds;

/**
 * Holder that the native VDS side fills with the text result of a call.
 */
public class TransferData {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
