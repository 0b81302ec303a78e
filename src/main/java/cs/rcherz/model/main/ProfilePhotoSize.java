/*
 * Photo size options, each paired with the lowercase string held in value.
 */
package cs.rcherz.model.main;

public enum ProfilePhotoSize
{
    Small("small"),
    Medium("medium"),
    Large("large");

    public final String value;

    ProfilePhotoSize(String value)
    {
        this.value = value;
    }
}
