package com.cyterix.allinone.base.viewpagertransformer;

/**
 * Base of the page transformers: the ToxicBakery base resets the page, keeps it in place unless
 * paging is enabled, hides off-screen pages and then calls onTransform.
 */
public abstract class ABaseTransformer extends com.ToxicBakery.viewpager.transforms.ABaseTransformer {
}
