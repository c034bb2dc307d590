/*
 * Names two platforms, android and ios, as lower-case enum constants.
 */
package unnamed;

public enum Platform {

	android, ios;

}
