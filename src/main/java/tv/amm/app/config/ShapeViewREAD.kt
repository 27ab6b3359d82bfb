/*
 * Declares an empty class named ShapeViewREAD with no members or behavior.
 */
package tv.amm.app.config

class ShapeViewREAD
