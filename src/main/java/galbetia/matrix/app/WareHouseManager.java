package galbetia.matrix.app;

/**
 * Created by Matrix on first access; it has no calls of its own yet.
 */
public class WareHouseManager {
    WareHouseManager() {
    }
}
