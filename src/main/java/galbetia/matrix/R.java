package galbetia.matrix;

/**
 * Matrix Resource.
 */
public final class R {

    private R() {
    }

}
