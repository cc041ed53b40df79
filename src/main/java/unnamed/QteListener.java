/*
 * Interface with two callbacks, one called on success and one on failure.
 */
package unnamed;

public interface QteListener {

    void onSuccess();

    void onFail();
}
