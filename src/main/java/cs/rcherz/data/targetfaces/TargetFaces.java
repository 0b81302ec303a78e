/*
 * A list of target faces that creates each entry through invoke() and looks faces up by id.
 */
package cs.rcherz.data.targetfaces;

import cs.java.lang.CSLang;
import cs.rcherz.data.common.ListDataBase;

public class TargetFaces extends ListDataBase<TargetFace>
{
    public TargetFaces()
    {
        super("targetFaces");
    }

    @Override
    public TargetFace invoke()
    {
        return new TargetFace();
    }

    public TargetFace findFaceByID(Object id)
    {
        for (TargetFace face : values())
        {
            // The first face with a matching id wins; null when none match.
            if (CSLang.equal(face.id(), id)) return face;
        }

        return null;
    }
}
