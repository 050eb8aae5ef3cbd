/*
 * Mutable holder for a request code, its response text and an error message.
 */
package h4;

public class ApiResult {
    public int requestCode;
    public String response;
    public String errorMessage;
}
