/* Stand-in for the shell's native libnability.so, which the SDK loads before libtvsdk.so; nothing
 * in the SDK calls into it. */
