/*
 * Stand-in for the vendor class unnamed.XConnection (an SMS connection of the
 * handset maker's SDK, served by no registry). OrderRequest only creates it;
 * it is used for "sms" addresses, which the game never opens.
 */
package unnamed;

public class XConnection {
}
