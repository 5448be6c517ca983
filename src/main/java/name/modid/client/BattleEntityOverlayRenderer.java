package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_898;

import org.joml.Matrix4f;

/**
 * Renders battle information (HP bar, status, level, name) above PokemonEntity
 * instances during battles, using base textures and dynamic updates.
 */
@Environment(EnvType.CLIENT)
public class BattleEntityOverlayRenderer {
	// Battle UI textures (same as main battle UI)
	private static final class_2960 BATTLE_INFO_BASE =
			class_2960.method_60654("cobblemon:textures/gui/battle/battle_info_base.png");
	private static final class_2960 BATTLE_INFO_BASE_FLIPPED =
			class_2960.method_60654("cobblemon:textures/gui/battle/battle_info_base_flipped.png");

	// Type icon sprite sheet
	private static final class_2960 TYPE_SPRITE_SHEET =
			class_2960.method_60654("cobblemon:textures/gui/types.png");
	// Mega Showdown tera types path
	private static final String MEGA_SHOWDOWN_TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
	private static final int TERA_ICON_SIZE = 32;  // Tera type icons are 32x32

	// Mega icon (for Mega Evolved Pokemon)
	private static final class_2960 MEGA_ICON =
			class_2960.method_60654("cobblemon_battle_extras:textures/gui/mega_icon.png");
	private static final int MEGA_ICON_SIZE = 64;  // Source texture is 64x64
	private static final int MEGA_ICON_DISPLAY_SIZE = 6;  // Display size in pixels

	// Adjustable offset for Mega icon position (adjust these to fine-tune position)
	private static float MEGA_ICON_OFFSET_X_PLAYER_OVERLAY = 27f-54f;   // Offset for player's Pokemon overlay
	private static float MEGA_ICON_OFFSET_Y_PLAYER_OVERLAY = 23f-36f;   // Offset for player's Pokemon overlay
	private static float MEGA_ICON_OFFSET_X_OPPONENT_OVERLAY = 27f;   // Offset for opponent's Pokemon overlay
	private static float MEGA_ICON_OFFSET_Y_OPPONENT_OVERLAY = 23f-36f;   // Offset for opponent's Pokemon overlay
	/**
	 * The texture size is also the quad size in plate units. At SCALE 0.012 the plate is 1.68 by
	 * 0.48 blocks.
	 */
	private static final int TEXTURE_WIDTH = 140;
	private static final int TEXTURE_HEIGHT = 40;
	private static final int TYPE_ICON_SIZE = 36;
	/**
	 * This value must equal the real sheet width, otherwise every U coordinate drifts.
	 */
	private static final int TYPE_SHEET_WIDTH = 648;  // 18 types * 36px each
	private static final int TYPE_DISPLAY_SIZE = 12;

	// Rendering constants - adjusted for battle info plate size
	private static final float SCALE = 0.012f;
	/**
	 * Distance in blocks between the top of the entity's bounding box and the plate centre.
	 */
	private static final float HEIGHT_ABOVE = 0.5f;
	/**
	 * Packed lightmap value with block and sky light both at maximum, so the plate and text ignore
	 * world lighting.
	 */
	private static final int LIGHT = 0xF000F0;

	// UI element positions (relative to plate, which fills whole texture)
	// HP bar position
	private static final float HP_BAR_X_START_PLAYER = 38f;
	private static final float HP_BAR_X_START_OPPONENT = 3f;
	private static final float HP_BAR_MAX_WIDTH_PLAYER = 99f;
	private static final float HP_BAR_MAX_WIDTH_OPPONENT = 99f;
	private static final float HP_BAR_Y = 24f;
	private static final float HP_BAR_HEIGHT = 4f;

	// Portrait position and size (bigger for battle info plate)
	private static final float PORTRAIT_X = 3f;
	private static final float PORTRAIT_Y = 3f;
	private static final float PORTRAIT_SIZE = 32f;

	public static void renderBattleOverlay(class_1297 entity, class_4587 poseStack,
			class_4597 buffers, class_4184 camera, float partialTicks, double x, double y, double z) {

		// The entity is recognised by a substring of its runtime class name, not by type.
		// Everything read from it afterwards goes through reflection, and a missing member makes
		// the overlay skip the entity.
		if (entity == null || !entity.getClass().getName().contains("PokemonEntity")) {
			return;
		}

		// Check if feature is enabled
		if (!BattleExtrasConfig.isBattleNameplatesEnabled()) {
			return;
		}

		// Check if battle is active
		ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
		if (battle == null) {
			return;
		}

		// Check if this entity is part of the current battle
		try {
			// Any failure here skips the overlay: a missing getBattleId, a non-UUID result or an
			// invocation error. Only entities whose battle id equals the client's current battle
			// id get a plate.
			Method getBattleIdMethod = entity.getClass().getMethod("getBattleId");
			UUID pokemonBattleId = (UUID) getBattleIdMethod.invoke(entity);

			UUID battleId = battle.getBattleId();
			if (battleId == null || pokemonBattleId == null || !battleId.equals(pokemonBattleId)) {
				return;
			}
		} catch (Exception e) {
			// Can't determine battle, don't render
			return;
		}

		// Distance-based culling (max 64 blocks, closer for performance)
		class_1297 cameraEntity = camera.method_19331();
		if (cameraEntity == null) return;

		double dx = entity.method_23317() - cameraEntity.method_23317();
		double dy = entity.method_23318() - cameraEntity.method_23318();
		double dz = entity.method_23321() - cameraEntity.method_23321();
		double distSq = dx * dx + dy * dy + dz * dz;

		// The squared distance is compared with 64 * 64 = 4096, which avoids a square root.
		if (distSq > 64.0 * 64.0) {
			return; // Pokemon is beyond 64 blocks
		}

		// Any exception in the reflective reads below aborts the whole overlay for this frame.
		// Only the optional lookups have their own catch blocks.
		try {
			// Get Pokemon info via reflection
			Method getPokemonMethod = entity.getClass().getMethod("getPokemon");
			Object pokemonData = getPokemonMethod.invoke(entity);

			// Get species
			Method getSpeciesMethod = pokemonData.getClass().getMethod("getSpecies");
			Object species = getSpeciesMethod.invoke(pokemonData);

			Method getNameMethod = species.getClass().getMethod("getName");
			String pokemonName = (String) getNameMethod.invoke(species);

			// Get display-friendly name (might have different casing/format)
			String displayName = pokemonName;
			// If the translated name cannot be read, the raw species name is shown.
			try {
				Method getTranslatedNameMethod = species.getClass().getMethod("getTranslatedName");
				Object nameComponent = getTranslatedNameMethod.invoke(species);
				if (nameComponent != null) {
					displayName = nameComponent.getClass().getMethod("getString").invoke(nameComponent).toString();
				}
			} catch (Exception ignored) {}

			// Get level
			Method getLevelMethod = pokemonData.getClass().getMethod("getLevel");
			// The cast unboxes the result. A non-Integer return throws and aborts the overlay.
			int level = (int) getLevelMethod.invoke(pokemonData);

			// Get types - try Pokemon form first (handles forms better), then species
			java.util.List<ElementalType> types = getTypesFromPokemon(pokemonData);
			// Type sources are tried in order: the Pokemon's current form, then the
			// TypeIconRenderer override, then the species. A null or empty result moves on to the
			// next source.
			if (types == null || types.isEmpty()) {
				// Try TypeIconRenderer override
				types = TypeIconRenderer.getDisplayTypes(null, pokemonName);
			}
			if (types == null || types.isEmpty()) {
				types = getTypesFromSpecies(species);
			}

			// Local player's UUID, compared with the owner UUID below
			net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
			// Null before the local player exists, which forces the battle-side fallback below.
			UUID playerUUID = mc.field_1724 != null ? mc.field_1724.method_5667() : null;

			// Try to get owner UUID from the Pokemon data first, then from the entity
			UUID ownerUUID = null;

			// First try: Pokemon data's getOwnerUUID()
			try {
				Method getOwnerUUIDMethod = pokemonData.getClass().getMethod("getOwnerUUID");
				ownerUUID = (UUID) getOwnerUUIDMethod.invoke(pokemonData);
			} catch (Exception ignored) {}

			// Second try: Pokemon data's getOwnerPlayer().getUUID()
			if (ownerUUID == null) {
				try {
					Method getOwnerPlayerMethod = pokemonData.getClass().getMethod("getOwnerPlayer");
					Object ownerPlayer = getOwnerPlayerMethod.invoke(pokemonData);
					if (ownerPlayer != null) {
						Method getUUIDMethod = ownerPlayer.getClass().getMethod("getUUID");
						ownerUUID = (UUID) getUUIDMethod.invoke(ownerPlayer);
					}
				} catch (Exception ignored) {}
			}

			// Third try: Entity's getOwner()
			if (ownerUUID == null) {
				try {
					Method getOwnerMethod = entity.getClass().getMethod("getOwner");
					Object owner = getOwnerMethod.invoke(entity);
					if (owner != null && owner instanceof class_1297) {
						ownerUUID = ((class_1297) owner).method_5667();
					}
				} catch (Exception ignored) {}
			}

			// Fourth try: Entity's getOwnerUUID() (Optional<UUID> or UUID)
			if (ownerUUID == null) {
				try {
					Method getOwnerUUIDMethod = entity.getClass().getMethod("getOwnerUUID");
					Object result = getOwnerUUIDMethod.invoke(entity);
					// getOwnerUUID may return either an Optional or a bare UUID. Anything else
					// leaves the owner unknown.
					if (result instanceof Optional<?> opt) {
						if (opt.isPresent() && opt.get() instanceof UUID) {
							ownerUUID = (UUID) opt.get();
						}
					} else if (result instanceof UUID) {
						ownerUUID = (UUID) result;
					}
				} catch (Exception ignored) {}
			}

			// Determine if this is player's Pokemon vs opponent's
			boolean isPlayerPokemon;
			// Ownership decides the side only when both UUIDs are known. The local player is null
			// before it exists in the world.
			if (ownerUUID != null && playerUUID != null) {
				isPlayerPokemon = ownerUUID.equals(playerUUID);
				CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] {} - ownerUUID={}, playerUUID={}, isPlayer={}",
						pokemonName, ownerUUID, playerUUID, isPlayerPokemon);
			} else {
				// Fallback to battle state if owner check not available
				isPlayerPokemon = isPlayerSidePokemon(battle, pokemonName);
				CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] {} - No ownerUUID, using battle side detection, isPlayer={}",
						pokemonName, isPlayerPokemon);
			}

			// Get HP from battle state
			float healthPercent = getHealthPercentFromBattle(battle, pokemonName, isPlayerPokemon);

			// Get gender from battle state
			String gender = getGenderFromBattle(battle, pokemonName, isPlayerPokemon);

			// Calculate position above the Pokemon
			float entityHeight = (float) entity.method_5829().method_17940();

			// Save state
			poseStack.method_22903();

			// Position in world space above the Pokemon
			poseStack.method_22904(x, y + entityHeight + HEIGHT_ABOVE, z);

			// Apply ONLY camera rotation (same as LabelRenderer)
			// This makes the whole panel rotate together, staying parallel to the world
			poseStack.method_22907(camera.method_23767());
			// This rotation works together with the negative X and Y scale that follows. Changing
			// one without the other mirrors or inverts the plate.
			poseStack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180.0f));

			// Scale down for world-space rendering
			poseStack.method_22905(-SCALE, -SCALE, SCALE); // Negative X to flip horizontally, positive Z toward camera

			// Render the battle info plate directly as part of the rotation
			renderBattleInfoPlate(poseStack, isPlayerPokemon);

			// Render portrait
			renderPortrait(poseStack, buffers, entity, isPlayerPokemon, partialTicks, camera);

			// Render HP bar
			renderHPBar(poseStack, healthPercent, isPlayerPokemon);

			// Render name, level, and gender
			renderNameAndLevel(poseStack, buffers, mc.field_1772, displayName, level, isPlayerPokemon, gender);

			// Render type icons
			renderTypeIcons(poseStack, types, isPlayerPokemon, pokemonName);

			// Render Mega Evolution indicator (if Mega Evolved)
			boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved(pokemonName);
			// The icon position is derived from the type count, so the icon is skipped when no
			// types were found.
			if (isMegaEvolved && types != null && !types.isEmpty()) {
				renderMegaIcon(poseStack, isPlayerPokemon, types.size());
			}

			// Restore state
			poseStack.method_22909();

		} catch (Exception e) {
			// Silently fail if Pokemon data is unavailable
		}
	}

	/**
	 * Renders the full battle info plate base texture.
	 */
	private static void renderBattleInfoPlate(class_4587 poseStack, boolean isPlayer) {
		// Enable depth test so this renders in the 3D scene as part of the rotation
		RenderSystem.enableDepthTest();
		// Player and opponent use mirrored plate textures. The portrait side, HP bar growth
		// direction and icon anchors below are mirrored to match.
		RenderSystem.setShaderTexture(0, isPlayer ? BATTLE_INFO_BASE : BATTLE_INFO_BASE_FLIPPED);
		RenderSystem.setShader(class_757::method_34542);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		Matrix4f matrix = poseStack.method_23760().method_23761();

		// The plate is centred on the origin. With 140 by 40 it spans x from -70 to 70 and y from
		// -20 to 20 in plate units, which the hard-coded positions below refer to.
		float halfWidth = TEXTURE_WIDTH / 2f;
		float halfHeight = TEXTURE_HEIGHT / 2f;

		class_287 buffer = class_289.method_1348().method_60827(
				class_293.class_5596.field_27382,
				class_290.field_1585
		);

		buffer.method_22918(matrix, -halfWidth, -halfHeight, 0.0f).method_22913(0.0f, 0.0f);
		buffer.method_22918(matrix, -halfWidth, halfHeight, 0.0f).method_22913(0.0f, 1.0f);
		buffer.method_22918(matrix, halfWidth, halfHeight, 0.0f).method_22913(1.0f, 1.0f);
		buffer.method_22918(matrix, halfWidth, -halfHeight, 0.0f).method_22913(1.0f, 0.0f);

		// Each draw is issued immediately, so the call order in renderBattleOverlay is the
		// layering order.
		class_286.method_43433(buffer.method_60800());
	}

	/**
	 * Renders the Pokemon portrait on the battle info plate.
	 * Uses OverlayRenderer-like approach: render actual 3D entity but position it for 2D portrait.
	 */
	private static void renderPortrait(class_4587 poseStack, class_4597 buffers,
			class_1297 entity, boolean isPlayer, float partialTicks, class_4184 camera) {

		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();

		// Portrait position - actual entity (no offsets)
		float portCenterX;
		if (isPlayer) {
			// The portrait centre sits at x -51 for the player and 51 for the opponent, on the
			// plate side matching the mirrored texture.
			portCenterX = -51f; // Player portrait left side
		} else {
			portCenterX = 51f; // Opponent portrait right side (flipped)
		}

		float portCenterY = -1f; // Actual entity position (no offset)

		// Fixed 3D model size (same for player and opponent, independent of distance)
		float entityHeight = (float) entity.method_5829().method_17940();
		float entityWidth = (float) entity.method_5829().method_17939();
		// The model is scaled so that its larger bounding-box side becomes 16.8 plate units. For
		// example, a 1.4-block-tall entity gets a scale of 12. A zero-sized box would make the
		// scale infinite.
		float maxDimension = Math.max(entityHeight, entityWidth);

		// Fixed render scale - same for both player and opponent (independent of distance)
		float scale = 16.8f / maxDimension;

		// Save entity rotations
		float savedYRot = entity.method_36454();
		// The rotations are saved before being forced to zero and are written back after the
		// portrait draw. The same entity is also drawn in the world, where it must keep its real
		// facing. Both the current and the previous-tick fields are saved, because the render call
		// below passes a tick delta of 0 and interpolation reads both.
		float savedYRotO = entity.field_5982;
		float savedXRot = entity.method_36455();
		float savedXRotO = entity.field_6004;

		// Save living entity rotations if applicable
		float savedYHeadRot = 0;
		float savedYHeadRotO = 0;
		float savedYBodyRot = 0;
		float savedYBodyRotO = 0;

		if (entity instanceof class_1309 living) {
			savedYHeadRot = living.field_6241;
			savedYHeadRotO = living.field_6259;
			savedYBodyRot = living.field_6283;
			savedYBodyRotO = living.field_6220;
		}

		// Set rotation (head looking forward)
		entity.method_36456(0); // Body Y rotation (face forward)
		// Previous-tick values are zeroed as well as current ones. With a tick delta of 0, a
		// nonzero previous value would still turn the portrait model.
		entity.field_5982 = 0;
		entity.method_36457(0); // Body X rotation (no tilt)
		entity.field_6004 = 0;

		// Set living rotations (head also looks forward)
		if (entity instanceof class_1309 living) {
			living.field_6241 = 0; // Head rotation
			living.field_6259 = 0;
			living.field_6283 = 0; // Body rotation
			living.field_6220 = 0;
		}

		// Push matrix for portrait rendering
		poseStack.method_22903();

		// Translate to portrait center position
		// Add height offset to move entity up within portrait
		poseStack.method_46416(portCenterX, portCenterY + 9.6f, 0.01f);

		// Rotate by 180 degrees
		poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(180.0f));

		// Scale to fit in portrait
		poseStack.method_22905(scale, scale, scale);

		// Exceptions from the entity render are swallowed here so that the pose pop and the
		// rotation restore below always run. Otherwise the shared pose stack would stay one level
		// deeper and the world entity would keep the zeroed rotation.
		try {
			// Render the entity
			class_898 dispatcher = mc.method_1561();
			dispatcher.method_3948(false); // Disable shadows

			// Fixed yaw so the body does not turn toward the camera
			dispatcher.method_3954(entity, 0, 0, 0, 180f, 0, poseStack, buffers, LIGHT);

			// Shadows are turned back on before the rotations are restored, whether or not the
			// render succeeded.
			dispatcher.method_3948(true); // Re-enable shadows
		} catch (Exception ignored) {
			// Silently fail if rendering fails
		}

		// Pop matrix
		poseStack.method_22909();

		// Restore entity rotations
		entity.method_36456(savedYRot);
		entity.field_5982 = savedYRotO;
		entity.method_36457(savedXRot);
		entity.field_6004 = savedXRotO;

		// Restore living rotations
		if (entity instanceof class_1309 living) {
			living.field_6241 = savedYHeadRot;
			living.field_6259 = savedYHeadRotO;
			living.field_6283 = savedYBodyRot;
			living.field_6220 = savedYBodyRotO;
		}
	}

	/**
	 * Renders the HP bar with color coding.
	 */
	private static void renderHPBar(class_4587 poseStack, float healthPercent, boolean isPlayer) {
		// Clamp health percentage to 0-1 range
		healthPercent = Math.max(0.0f, Math.min(1.0f, healthPercent));

		// Set shader for position/color rendering
		RenderSystem.setShader(class_757::method_34540);

		Matrix4f matrix = poseStack.method_23760().method_23761();

		// Color based on HP (green > yellow > red)
		int r, g, b;
		// The thresholds are strict. Exactly 50% is yellow, and exactly 20% is red.
		if (healthPercent > 0.5f) {
			r = 100; g = 220; b = 100; // Soft green (full to half HP)
		} else if (healthPercent > 0.2f) {
			r = 255; g = 200; b = 50; // Yellow (half to 20% HP)
		} else {
			r = 230; g = 70; b = 70; // Red (low HP)
		}

		// HP bar position and width based on starting point and direction
		float barLeft, barTop, barRight;

		if (isPlayer) {
			// Player: increases to the right
			barLeft = -32f;
			// The player bar starts at x -32 and grows right. At 40% health its right edge is -32
			// + 99 * 0.4 = 7.6. At full health it reaches 67.
			float barMaxWidth = HP_BAR_MAX_WIDTH_PLAYER;
			barTop = 2f;
			barRight = barLeft + (barMaxWidth * healthPercent);
		} else {
			// Opponent: increases to the left (from right side)
			barRight = 32;
			// The opponent bar is anchored at x 32 and grows left, reaching -67 at full health.
			float barMaxWidth = HP_BAR_MAX_WIDTH_OPPONENT;
			barTop = 2f;
			barLeft = barRight - (barMaxWidth * healthPercent);
		}

		// Enable blending and configure for HP bar rendering
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(class_757::method_34540); // POSITION_COLOR shader
		// The shader colour is reset so that a tint left by earlier rendering does not change the
		// bar colours.
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
		// Disable depth test so HP bar renders on top of the texture even with small z-offset
		RenderSystem.disableDepthTest();

		class_287 buffer = class_289.method_1348().method_60827(
				class_293.class_5596.field_27382,
				class_290.field_1576
		);

		// All z = 0.01f (small positive offset to render on top of the plate)
		buffer.method_22918(matrix, barLeft, barTop, 0.01f).method_1336(r, g, b, 255);
		buffer.method_22918(matrix, barLeft, barTop + HP_BAR_HEIGHT, 0.01f).method_1336(r, g, b, 255);
		buffer.method_22918(matrix, barRight, barTop + HP_BAR_HEIGHT, 0.01f).method_1336(r, g, b, 255);
		buffer.method_22918(matrix, barRight, barTop, 0.01f).method_1336(r, g, b, 255);

		class_286.method_43433(buffer.method_60800());

		// Re-enable depth test and disable blend
		RenderSystem.enableDepthTest();
		// Depth testing is turned back on because later plate parts and the rest of the world rely
		// on it.
		RenderSystem.disableBlend();
	}

	/**
	 * Renders the Pokemon name, level, and gender.
	 */
	private static void renderNameAndLevel(class_4587 poseStack, class_4597 buffers,
			class_327 font, String name, int level, boolean isPlayer, String gender) {

		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();

		float textZOffset = 0.1f; // Small offset to render in front of texture

		// Position name and level inside the panel
		float nameX, nameY, levelX;
		float genderX;

		if (isPlayer) {
			// Player: name on left, gender right after name, level on right
			nameX = -30f;
			nameY = -8f;

			// Calculate name width for gender symbol positioning
			int nameWidth = font.method_1727(name);
			// The name is drawn at 0.8 scale, so its measured width is scaled the same way. A
			// 30-pixel name puts the symbol at -30 + 24 + 2 = -4.
			genderX = nameX + (nameWidth * 0.8f) + 2f;  // Gender symbol after name with 2px gap

			// Measure level text width to properly right-align it
			String levelText = "Lv." + level;
			// The level is drawn at 0.7 scale and right-aligned to x 60 for the player and x 25
			// for the opponent. A 24-pixel label starts at 60 - 16.8 = 43.2.
			int levelWidth = font.method_1727(levelText);
			// Right-align: start position = right edge (60) - text width * scale
			levelX = 60f - (levelWidth * 0.7f);
		} else {
			// Opponent: name on left, gender right after name, level ending at x = 25
			nameX = -60f;
			nameY = -8f;

			// Calculate name width for gender symbol positioning
			int nameWidth = font.method_1727(name);
			genderX = nameX + (nameWidth * 0.8f) + 2f;  // Gender symbol after name with 2px gap

			// Measure level text width to right-align it
			String levelText = "Lv." + level;
			int levelWidth = font.method_1727(levelText);
			// Right-align: start position = right edge (25) - text width * scale
			levelX = 25f - (levelWidth * 0.7f);
		}

		// Get a vertex consumer for text rendering
		class_4597.class_4598 immediateBuffer = mc.method_22940().method_23000();

		// Render name (white, no shadow)
		poseStack.method_22903();
		poseStack.method_46416(nameX, nameY, textZOffset);
		poseStack.method_22905(0.8f, 0.8f, 0.8f);
		font.method_27521(name, 0f, 0f, 0xFFFFFFFF, false,
				poseStack.method_23760().method_23761(),
				immediateBuffer,
				class_327.class_6415.field_33994,
				0x00000000, // Background
				LIGHT);  // Light (full brightness)
		poseStack.method_22909();

		// Render gender symbol (if available) - same Y position as name and level
		if (gender != null && !gender.isEmpty()) {
			String genderSymbol;
			int genderColor;
			// The gender arrives as a toString value. Anything other than MALE or FEMALE, ignoring
			// case, draws no symbol.
			if (gender.equalsIgnoreCase("MALE")) {
				genderSymbol = "\u2642"; // Male symbol
				genderColor = 0xFF6890F0; // Blue for male
			} else if (gender.equalsIgnoreCase("FEMALE")) {
				genderSymbol = "\u2640"; // Female symbol
				genderColor = 0xFFEE99AC; // Pink for female
			} else {
				genderSymbol = null; // Genderless or unknown
				genderColor = 0;
			}

			if (genderSymbol != null) {
				poseStack.method_22903();
				// Use nameY to keep gender symbol at same height as name and level
				poseStack.method_46416(genderX, nameY, textZOffset);
				poseStack.method_22905(0.8f, 0.8f, 0.8f);
				font.method_27521(genderSymbol, 0f, 0f, genderColor, false,
						poseStack.method_23760().method_23761(),
						immediateBuffer,
						class_327.class_6415.field_33994,
						0x00000000,
						LIGHT);  // Light (full brightness)
				poseStack.method_22909();
			}
		}

		// Render level
		String levelText = "Lv." + level;
		float levelY = nameY;
		poseStack.method_22903();
		poseStack.method_46416(levelX, levelY, textZOffset);
		poseStack.method_22905(0.7f, 0.7f, 0.7f);

		font.method_27521(levelText, 0f, 0f, 0xFF55FF55, false,
				poseStack.method_23760().method_23761(),
				immediateBuffer,
				class_327.class_6415.field_33994,
				0x00000000,
				LIGHT);  // Light (full brightness)
		poseStack.method_22909();

		// The three strings are only queued on the shared immediate buffer. This flush draws them
		// now, while the pose they were positioned with still applies.
		immediateBuffer.method_22993();
	}

	/**
	 * Renders type icons below the HP bar.
	 * Uses Tera type icons from Mega Showdown if the Pokemon is terastallized.
	 */
	private static void renderTypeIcons(class_4587 poseStack, java.util.List<ElementalType> types,
			boolean isPlayer, String pokemonName) {

		if (types == null || types.isEmpty()) {
			return;
		}

		// Check if this Pokemon is currently terastallized
		boolean isTerastallized = BattleMessageSubscriber.isTerastallized(pokemonName);

		// Enable depth test so type icons render in the 3D scene (not always on top)
		RenderSystem.enableDepthTest();

		RenderSystem.setShader(class_757::method_34542);
		RenderSystem.enableBlend();

		Matrix4f matrix = poseStack.method_23760().method_23761();

		// Position type icons along the bottom of the info plate
		float totalWidth = (types.size() * TYPE_DISPLAY_SIZE) + ((types.size() - 1) * 2);
		// Icons span y 23 to 35, below the plate's lower edge at y 20.
		float y = 23f; // Below HP bar
		float startX;

		if (isPlayer) {
			// Player's Pokemon: icons start near the left edge
			startX = -67f;
		} else {
			// Opponent's Pokemon: icons end near the right edge
			startX = 70f - totalWidth - 3f;
		}

		float offsetX = 0;
		for (ElementalType type : types) {
			float iconX = startX + offsetX;

			if (isTerastallized) {
				// Render Tera type icon from Mega Showdown
				String typeName = type.getName().toLowerCase();
				// The Tera texture path is built from the lowercased type name, so each type needs
				// a matching file under that path.
				class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");

				// Render at 32x32 source size, scaled down to TYPE_DISPLAY_SIZE
				RenderSystem.setShaderTexture(0, teraIcon);

				class_287 buffer = class_289.method_1348().method_60827(
						class_293.class_5596.field_27382,
						class_290.field_1585
				);

				// Always z = 0.001f to render on top of info plate texture
				buffer.method_22918(matrix, iconX, y, 0.001f).method_22913(0.0f, 0.0f);
				buffer.method_22918(matrix, iconX, y + TYPE_DISPLAY_SIZE, 0.001f).method_22913(0.0f, 1.0f);
				buffer.method_22918(matrix, iconX + TYPE_DISPLAY_SIZE, y + TYPE_DISPLAY_SIZE, 0.001f).method_22913(1.0f, 1.0f);
				buffer.method_22918(matrix, iconX + TYPE_DISPLAY_SIZE, y, 0.001f).method_22913(1.0f, 0.0f);

				class_286.method_43433(buffer.method_60800());
			} else {
				// Render normal type icon from sprite sheet
				RenderSystem.setShaderTexture(0, TYPE_SPRITE_SHEET);

				// The sheet holds one 36-pixel icon per type across its width, and V covers the
				// full height. A multiplier of 3 gives x 108, u0 = 108/648 ≈ 0.167 and u1 =
				// 144/648 ≈ 0.222.
				int textureX = type.getTextureXMultiplier() * TYPE_ICON_SIZE;
				float u0 = textureX / (float) TYPE_SHEET_WIDTH;
				float u1 = (textureX + TYPE_ICON_SIZE) / (float) TYPE_SHEET_WIDTH;

				class_287 buffer = class_289.method_1348().method_60827(
						class_293.class_5596.field_27382,
						class_290.field_1585
				);

				// Always z = 0.001f to render on top of info plate texture
				buffer.method_22918(matrix, iconX, y, 0.001f).method_22913(u0, 0.0f);
				buffer.method_22918(matrix, iconX, y + TYPE_DISPLAY_SIZE, 0.001f).method_22913(u0, 1.0f);
				buffer.method_22918(matrix, iconX + TYPE_DISPLAY_SIZE, y + TYPE_DISPLAY_SIZE, 0.001f).method_22913(u1, 1.0f);
				buffer.method_22918(matrix, iconX + TYPE_DISPLAY_SIZE, y, 0.001f).method_22913(u1, 0.0f);

				class_286.method_43433(buffer.method_60800());
			}

			// The step must match the gap used in totalWidth, or the opponent row no longer ends
			// at 67.
			offsetX += TYPE_DISPLAY_SIZE + 2;
		}
	}

	/**
	 * Gets types from a Species object via reflection (fallback).
	 */
	private static java.util.List<ElementalType> getTypesFromSpecies(Object species) {
		java.util.List<ElementalType> types = new java.util.ArrayList<>();
		try {
			Method getTypesMethod = species.getClass().getMethod("getTypes");
			// The unchecked cast fails inside the try if getTypes is not Iterable. In that case
			// the types gathered so far, possibly none, are returned.
			Iterable<ElementalType> typeIterable = (Iterable<ElementalType>) getTypesMethod.invoke(species);
			for (ElementalType type : typeIterable) {
				types.add(type);
			}
		} catch (Exception ignored) {}
		return types;
	}

	/**
	 * Gets types from a Pokemon instance via reflection.
	 * This checks the Pokemon's current form, which handles special forms better.
	 */
	private static java.util.List<ElementalType> getTypesFromPokemon(Object pokemonData) {
		java.util.List<ElementalType> types = new java.util.ArrayList<>();
		try {
			// Try Pokemon.getForm().getTypes()
			Method getFormMethod = pokemonData.getClass().getMethod("getForm");
			Object form = getFormMethod.invoke(pokemonData);

			if (form != null) {
				Method getTypesMethod = form.getClass().getMethod("getTypes");
				Object typesObj = getTypesMethod.invoke(form);

				// Entries that are not ElementalType are skipped. An empty list tells the caller
				// to try the next source.
				if (typesObj instanceof Iterable) {
					for (Object type : (Iterable<?>) typesObj) {
						if (type instanceof ElementalType) {
							types.add((ElementalType) type);
						}
					}
				}

				if (!types.isEmpty()) {
					CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlayRenderer] Got {} types from Pokemon.getForm().getTypes()", types.size());
				}
			}
		} catch (Exception e) {
			// Fallback failed, silently continue
			CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlayRenderer] Failed to get form types from Pokemon: {}", e.getMessage());
		}
		return types;
	}

	/**
	 * Gets health percentage from the current battle state (same as OverlayRenderer).
	 * Handles perspective correctly: player's Pokemon vs opponent's Pokemon.
	 */
	private static float getHealthPercentFromBattle(ClientBattle battle, String pokemonName, boolean isPlayerPokemon) {
		// Determine which side is the player's side (same logic as OverlayRenderer)
		com.cobblemon.mod.common.client.battle.SingleActionRequest request = battle.getFirstUnansweredRequest();
		// Rule for the player's side: if a request is unanswered, side 1 is the player's only when
		// it holds the requesting actor, compared by reference. With no pending request, side 1 is
		// assumed. getGenderFromBattle and isPlayerSidePokemon repeat this logic and must stay in
		// step.
		boolean side1IsPlayer = false;
		if (request != null) {
			com.cobblemon.mod.common.client.battle.ClientBattleActor requestActor = request.getActivePokemon().getActor();
			for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : battle.getSide1().getActors()) {
				if (actor == requestActor) {
					side1IsPlayer = true;
					break;
				}
			}
		} else {
			side1IsPlayer = true;
		}

		// Determine which side to search based on whose HP we want
		com.cobblemon.mod.common.client.battle.ClientBattleSide targetSide;
		if (isPlayerPokemon) {
			targetSide = side1IsPlayer ? battle.getSide1() : battle.getSide2();
		} else {
			targetSide = side1IsPlayer ? battle.getSide2() : battle.getSide1();
		}

		// Search for the Pokemon in the target side
		for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : targetSide.getActors()) {
			for (com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon active : actor.getActivePokemon()) {
				com.cobblemon.mod.common.client.battle.ClientBattlePokemon bp = active.getBattlePokemon();
				// Battle entries are matched to the entity only by species name, ignoring case,
				// and the first match on the side is used.
				if (bp != null && bp.getSpecies().getName().equalsIgnoreCase(pokemonName)) {
					// Found the Pokemon in the correct perspective
					float hpValue = bp.getHpValue();
					float maxHp = bp.getMaxHp();

					CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] HP lookup for {} (isPlayer={}): hpValue={}, maxHp={}",
							pokemonName, isPlayerPokemon, hpValue, maxHp);

					float ratio;

					// Opponent HP values may already be relative (0-1): if hpValue <= 1 and maxHp > 1, treat it as a ratio
					if (!isPlayerPokemon && hpValue <= 1.0f && maxHp > 1.0f) {
						// Already a relative value (0-1 range)
						ratio = hpValue;
					} else if (maxHp > 0) {
						// Calculate ratio for player's Pokemon (or opponent's absolute HP)
						ratio = hpValue / maxHp;
					} else {
						// When maxHp is 0 the bar shows full instead of dividing by zero. For the
						// player, 45 of 120 gives 0.375.
						ratio = 1.0f;
					}

					CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] {} HP ratio = {}", pokemonName, ratio);
					return ratio;
				}
			}
		}

		// Not found - return full
		CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] {} NOT FOUND on target side (isPlayer={})", pokemonName, isPlayerPokemon);
		// A Pokemon not found on the expected side is drawn with a full bar.
		return 1.0f;
	}

	/**
	 * Gets gender from the current battle state via reflection.
	 * Handles perspective correctly: player's Pokemon vs opponent's Pokemon.
	 */
	private static String getGenderFromBattle(ClientBattle battle, String pokemonName, boolean isPlayerPokemon) {
		// Determine which side is the player's side
		com.cobblemon.mod.common.client.battle.SingleActionRequest request = battle.getFirstUnansweredRequest();
		boolean side1IsPlayer = false;
		if (request != null) {
			com.cobblemon.mod.common.client.battle.ClientBattleActor requestActor = request.getActivePokemon().getActor();
			for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : battle.getSide1().getActors()) {
				if (actor == requestActor) {
					side1IsPlayer = true;
					break;
				}
			}
		} else {
			side1IsPlayer = true;
		}

		// Determine which side to search based on whose gender we want
		com.cobblemon.mod.common.client.battle.ClientBattleSide targetSide;
		if (isPlayerPokemon) {
			targetSide = side1IsPlayer ? battle.getSide1() : battle.getSide2();
		} else {
			targetSide = side1IsPlayer ? battle.getSide2() : battle.getSide1();
		}

		// Search for the Pokemon in the target side and get its gender
		for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : targetSide.getActors()) {
			for (com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon active : actor.getActivePokemon()) {
				com.cobblemon.mod.common.client.battle.ClientBattlePokemon bp = active.getBattlePokemon();
				if (bp != null && bp.getSpecies().getName().equalsIgnoreCase(pokemonName)) {
					try {
						// Use reflection to call getGender()
						Method getGenderMethod = bp.getClass().getMethod("getGender");
						Object genderObj = getGenderMethod.invoke(bp);
						if (genderObj != null) {
							return genderObj.toString();
						}
					} catch (Exception e) {
						// Gender not available
					}
				}
			}
		}

		// Null means no gender symbol is drawn.
		return null; // Gender not found
	}

	/**
	 * Determines if a Pokemon is on the player's side by checking the battle state.
	 * This can be called from entity renderers without the entity needing UUID fields.
	 */
	private static boolean isPlayerSidePokemon(ClientBattle battle, String pokemonName) {
		// Determine which side is the player's side (same logic as OverlayRenderer)
		com.cobblemon.mod.common.client.battle.SingleActionRequest request = battle.getFirstUnansweredRequest();
		boolean side1IsPlayer = false;
		if (request != null) {
			// If there's a request, the actor making the request is the current player
			com.cobblemon.mod.common.client.battle.ClientBattleActor requestActor = request.getActivePokemon().getActor();
			for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : battle.getSide1().getActors()) {
				if (actor == requestActor) {
					side1IsPlayer = true;
					break;
				}
			}
		} else {
			// If no request, assume Side 1 is the player
			side1IsPlayer = true;
		}

		// Get the player's side
		com.cobblemon.mod.common.client.battle.ClientBattleSide playerSide = side1IsPlayer ? battle.getSide1() : battle.getSide2();

		// Search for the Pokemon on the player's side
		for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : playerSide.getActors()) {
			for (com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon active : actor.getActivePokemon()) {
				com.cobblemon.mod.common.client.battle.ClientBattlePokemon bp = active.getBattlePokemon();
				if (bp != null && bp.getSpecies().getName().equalsIgnoreCase(pokemonName)) {
					// Found the Pokemon on the player's side
					CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] {} found on PLAYER side (side1IsPlayer={})", pokemonName, side1IsPlayer);
					return true;
				}
			}
		}

		// Not found on player's side, so it must be on opponent's side
		CobblemonBattleInfoClient.LOGGER.debug("[BattleEntityOverlay] {} NOT found on player side -> must be OPPONENT (side1IsPlayer={})", pokemonName, side1IsPlayer);
		// This also returns false when the name is on neither side, so unknown Pokemon are treated
		// as the opponent's.
		return false;
	}

	/**
	 * Renders the Mega icon next to the type icons for Mega Evolved Pokemon.
	 * Positioned relative to the type icons based on Pokemon's position (player vs opponent).
	 *
	 * @param poseStack The pose stack for rendering
	 * @param isPlayer True if this is the player's Pokemon
	 * @param typeCount Number of type icons (1 or 2)
	 */
	private static void renderMegaIcon(class_4587 poseStack, boolean isPlayer, int typeCount) {
		// Enable depth test so icon renders in the 3D scene
		RenderSystem.enableDepthTest();
		RenderSystem.setShaderTexture(0, MEGA_ICON);
		RenderSystem.setShader(class_757::method_34542);
		RenderSystem.enableBlend();

		Matrix4f matrix = poseStack.method_23760().method_23761();

		// Calculate position based on type icon positioning
		float typeIconsWidth = (typeCount * TYPE_DISPLAY_SIZE) + ((typeCount - 1) * 2);
		float iconY = 23f - 1f;  // Type icon Y level, 1px higher
		float iconX;

		if (isPlayer) {
			// Player's Pokemon: positioned from the end of the type icons
			float typeStartX = -67f;  // Type icons start here for player
			iconX = typeStartX + typeIconsWidth + 3f + MEGA_ICON_OFFSET_X_PLAYER_OVERLAY;
			iconY += MEGA_ICON_OFFSET_Y_PLAYER_OVERLAY;
		} else {
			// Opponent's Pokemon: positioned from the start of the type icons
			float typeEndX = 67f;
			iconX = typeEndX - typeIconsWidth - MEGA_ICON_DISPLAY_SIZE - 3f + MEGA_ICON_OFFSET_X_OPPONENT_OVERLAY;
			iconY += MEGA_ICON_OFFSET_Y_OPPONENT_OVERLAY;
		}

		// Render Mega icon
		class_287 buffer = class_289.method_1348().method_60827(
				class_293.class_5596.field_27382,
				class_290.field_1585
		);

		// Render at 6x6 pixels
		float displayWidth = MEGA_ICON_DISPLAY_SIZE;
		float displayHeight = MEGA_ICON_DISPLAY_SIZE;

		buffer.method_22918(matrix, iconX, iconY, 0.001f).method_22913(0.0f, 0.0f);
		buffer.method_22918(matrix, iconX, iconY + displayHeight, 0.001f).method_22913(0.0f, 1.0f);
		buffer.method_22918(matrix, iconX + displayWidth, iconY + displayHeight, 0.001f).method_22913(1.0f, 1.0f);
		buffer.method_22918(matrix, iconX + displayWidth, iconY, 0.001f).method_22913(1.0f, 0.0f);

		class_286.method_43433(buffer.method_60800());
	}
}
