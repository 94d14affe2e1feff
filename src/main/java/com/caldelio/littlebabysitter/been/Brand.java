package com.caldelio.littlebabysitter.been;

/**
 * Brand code from the server's brand list, compared with the first four characters of a scanned
 * or typed code.
 */
public class Brand {

    private String brand;

    public String getBrand() {
        return brand;
    }
}
