package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Stand-in for the 2D engine's entity modifier. A copy is independent, so each entity gets its
 * own.
 */
public interface IEntityModifier extends IModifier<IEntity> {
	public IEntityModifier deepCopy();
}
