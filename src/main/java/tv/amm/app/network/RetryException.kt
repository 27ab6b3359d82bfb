/*
 * Thrown once three attempts have failed, ending the retry loop.
 */
package tv.amm.app.network

public class RetryException: Exception() {
}
