package dhq.sslpinning;

/**
 * Messages listener interface.
 */
public interface MessageListener {
    /**
     * Inform information text.
     * @param messageText Text of the information message.
     */
    void onInfo(String messageText);

    /**
     * Log a warning text.
     * @param messageText Text of the warning message.
     */
    void onWarning(String messageText);

    /**
     * Log an error text.
     * @param messageText Text of the error message.
     */
    void onError(String messageText);
}
