/*
 * Empty marker event that carries no data, signalling that Wi-Fi devices were found.
 */
package co.ralderia.sensy.events;

public class WifiDevicesFoundEvent {
}
