/*
 * Unchecked exception whose message is always the fixed text "No internet connection".
 */
package tech.britebex.b4u.network.exception;

public class NoNetworkException extends RuntimeException {

    @Override
    public String getMessage() {
        return "No internet connection";
    }
}
