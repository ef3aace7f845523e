/*
 * Stateless singleton that writes a VariantAssignment into an EncodingContext as two fields,
 * rolloutId and variantId. The field keys are created once and shared by every call. The cast
 * assumes every assignment passed in is a VariantAssignmentValue.
 */
package unnamed;

public final class RolloutVariantEncoder implements RecordEncoder {
    public static final RolloutVariantEncoder INSTANCE = new RolloutVariantEncoder();
    public static final FieldKey ROLLOUT_ID_KEY = FieldKey.of("rolloutId");
    public static final FieldKey VARIANT_ID_KEY = FieldKey.of("variantId");

    @Override
    public final void encode(Object obj, Object obj2) {
        VariantAssignment assignment = (VariantAssignment) obj;
        EncodingContext encodingContext = (EncodingContext) obj2;
        encodingContext.add(ROLLOUT_ID_KEY, ((VariantAssignmentValue) assignment).rolloutId);
        encodingContext.add(VARIANT_ID_KEY, ((VariantAssignmentValue) assignment).variantId);
    }
}
