package tv.pelbevex.adsdk;

/**
 * Holder that the native side fills with its text answer.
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
