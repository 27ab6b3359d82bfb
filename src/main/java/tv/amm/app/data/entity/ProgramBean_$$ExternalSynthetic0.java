/*
 * Empty public class in the entity package with no members.
 */
package tv.amm.app.data.entity;

public class ProgramBean_$$ExternalSynthetic0 {}
