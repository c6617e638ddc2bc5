// Plain stand-in for the outside SMS billing SDK (its settings object), which no registry serves: it keeps nothing
public final class Settings {

    /** @param code the product/channel code the SDK was given ("011") */
    public Settings(String code) {
    }
}
