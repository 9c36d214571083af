package obretec.valuetech.teacherappmulti_reeyada;

/**
 * Implemented by MainActivity; it declares no members.
 */
public interface Constants {
}
