/**
 * Exports only the two api packages, so the internal shell packages aren't visible to other
 * modules.
 */
module com.github.tix.deft {
    exports com.github.selvelia.deft.api;
    exports com.github.selvelia.deft.api.shell;
}
