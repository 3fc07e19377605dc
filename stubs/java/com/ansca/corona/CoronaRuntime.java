// Stand-in for the Corona runtime (an engine, not rebuilt here): the handle the runtime listeners receive.
package com.ansca.corona;

/**
 * Empty here, unlike Corona's runtime.
 */
public class CoronaRuntime {
}
