// Stand-in for the obfuscated debug log tree (b.a.c) that the app plants in b.a.a_2.
package b.a;

public class c {
}
