/*
 * Callback that delivers a Weather object together with the isLbaWeather boolean flag.
 */
package ng.gov.von.interfaces;

import ng.gov.von.model.Weather;

public interface OnWeatherUpdate {
    void setOnWeatherUpdateReceived(Weather weather, boolean isLbaWeather);
}
