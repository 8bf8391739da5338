/*
 * Callback that receives the type, frame and number strings of a clicked car.
 */
package com.torlaVio.listener;

public interface CertificationListener {

    void clickCar(String carType, String carFrame, String carNumber);
}
