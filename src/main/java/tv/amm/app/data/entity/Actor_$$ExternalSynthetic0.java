/*
 * Empty public class in the entity package with no members.
 */
package tv.amm.app.data.entity;

public class Actor_$$ExternalSynthetic0 {}
