/*
 * Blocks item movement in crate windows, and turns a click on a configured virtual-crate menu item
 * into opening that crate for one unit of virtual currency. The constructor registers both
 * handlers, which each receive every click separately. The first handler only cancels clicks in
 * windows titled like a crate. The second handler matches menu titles, then finds the item by type
 * id and display name, checks that the player can pay, opens the crate and charges one unit.
 */
package buy.ultraverse.CustomCrates.Events;

import buy.ultraverse.CustomCrates.Core;
import buy.ultraverse.CustomCrates.Crates;
import buy.ultraverse.CustomCrates.Utils.CCUtils;
import buy.ultraverse.CustomCrates.Utils.VirtualCurrency;
import buy.ultraverse.CustomCrates.VCrates;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryInteract implements Listener {

	public InventoryInteract(Core plugin) {
		Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
	}

	private String cc(final String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}

	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player)) return;
		if (e.getCurrentItem() == null) return;
		Inventory inv = e.getClickedInventory();

		for (FileConfiguration config : Crates.getInstance().getCrateConfigurations()) {
			// The title must match exactly after '&' codes are translated. The first matching
			// crate cancels the click and ends the loop.
			if (inv.getTitle().equals(ChatColor.translateAlternateColorCodes('&', config.getString("Crate.Title")))) {
				e.setCancelled(true);
				break;
			}
		}
	}

	@EventHandler
	public void onInvInt(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player)) return;
		if (e.getCurrentItem() == null) {
			System.out.println("Item is null");
			return;
		}
		if (!e.getCurrentItem().hasItemMeta()) {
			System.out.println("Item is does not have item meta");
			return; // Return if item has no meta
		}
		Inventory inv = e.getClickedInventory();
		ItemStack item = e.getCurrentItem();
		Player player = (Player) e.getWhoClicked();
		for (FileConfiguration config : VCrates.getInstance().getCrateConfigurations()) {
			// Unlike the crate check above, menu titles are compared ignoring case, and every
			// matching menu is checked.
			if (inv.getTitle().equalsIgnoreCase(cc(config.getString("Menu.Title")))) {
				e.setCancelled(true);
				for (String s : config.getConfigurationSection("Menu.Items").getKeys(false)) {
					String n = "Menu.Items." + s;
					// A menu item needs both its type id and display name to match; an item with
					// meta but no display name is skipped.
					if (item.getTypeId() == config.getInt(n + ".ItemID")) {
						if (item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().equalsIgnoreCase(cc(config.getString(n + ".Display name")))) {
							// The click was already cancelled above, so a player who can't pay
							// gets nothing and keeps the item in place.
							if (!new VirtualCurrency(config.getString(n + ".Crate Type")).canAffort(player, 1)) {
								return;
							}
							new CCUtils(Crates.getInstance().getFileByType(config.getString(n + ".Crate Type")))
									.openCrate(player);
							// Currency is taken only after the crate has opened.
							new VirtualCurrency(config.getString(n + ".Crate Type")).removeCurrency(player, 1);
							// Only the first matching menu item of this menu is handled
							break;
						}
					}
				}
			}
		}
	}
}
