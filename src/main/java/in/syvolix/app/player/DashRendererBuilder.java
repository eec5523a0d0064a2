/*
 * Declares a public class with no fields, constructors or methods.
 */
package in.syvolix.app.player;

public class DashRendererBuilder
{
}
