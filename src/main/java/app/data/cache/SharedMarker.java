/*
 * Empty interface that declares no methods or constants.
 */
package app.data.cache;

public interface SharedMarker {
}
